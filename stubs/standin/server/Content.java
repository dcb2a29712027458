// Stands in for the game's server: its content (question file, packs, languages, boards) and the local sign-in profiles it knows.
package standin.server;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.BoardBuilder;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.CategorySet;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Read once at start: /questions.json and /local-profiles.json from the class path, and the boards below.
 */
class Content {

    static class Language {
        String code;
        String name;
    }

    static class Pack {
        long id;
        String name;
        String desc;
        int price;
    }

    static class Question {
        long id;
        String lang;
        int cat;
        String topic;
        String text;
        List<String> alts;
        int right;
        List<Long> packs;
        /** Stripe colours of the picture ("#rrggbb"), or null for a text question. */
        List<String> picture;
    }

    /** One person of the profile file: the signed-in profile or one of its friends. */
    static class Person {
        String id;
        String name;
        String email;
        boolean plays;
        List<Person> friends = new ArrayList<Person>();
    }

    static class GameMap {
        final long id;
        final String name;
        final String desc;
        final int price;
        final String[] rows;

        GameMap(long id, String name, String desc, int price, String... rows) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.price = price;
            this.rows = rows;
        }

        /**
         * Rows top to bottom: S start, G goal, # wall, f free 50/50, x free extra time, c free coinz, a digit a cell only
         * tiles of that category may take, anything else a plain cell.
         */
        Board build() {
            BoardBuilder builder = BoardBuilder.board(rows[0].length(), rows.length, CategorySet.STANDARD);
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < rows[y].length(); x++) {
                    char c = rows[y].charAt(x);
                    if (c == 'S') {
                        builder.start(x, y);
                    } else if (c == 'G') {
                        builder.goal(x, y);
                    } else if (c == '#') {
                        builder.wall(x, y);
                    } else if (c == 'f') {
                        builder.fiftyFifty(x, y);
                    } else if (c == 'x') {
                        builder.extraTime(x, y);
                    } else if (c == 'c') {
                        builder.coinz(x, y);
                    } else if (Character.isDigit(c)) {
                        builder.forced(x, y, Category.valueOf(c - '0'));
                    }
                }
            }
            return builder.build();
        }
    }

    private static class QuestionFile {
        List<Language> languages;
        List<Pack> packs;
        List<Question> questions;
    }

    private static class ProfileFile {
        Person facebook;
        Person tango;
    }

    static final int CATEGORIES = 6;

    final List<GameMap> maps = new ArrayList<GameMap>();
    final List<Language> languages;
    final List<Pack> packs;
    final List<Question> questions;
    final Person facebook;
    final Person tango;

    Content() {
        Gson gson = new Gson();
        QuestionFile file = gson.fromJson(read("/questions.json"), QuestionFile.class);
        languages = file.languages;
        packs = file.packs;
        questions = file.questions;
        String profiles = read("/local-profiles.json");
        ProfileFile people = profiles == null ? new ProfileFile() : gson.fromJson(profiles, ProfileFile.class);
        facebook = people.facebook;
        tango = people.tango;
        maps.add(new GameMap(1, "Classic", "The tall board: from the start at the bottom to the goal at the top.", 0,
                "...G...", ".#...#.", "..1.4..", "#..c..#", ".f.#.x.", "..2....", "#..#..#", ".x...f.", "..0.5..",
                ".#...#.", "...S..."));
        maps.add(new GameMap(2, "Sprint", "A short board for a quick game.", 0,
                "..G..", ".#.#.", ".f.x.", "..3..", "#...#", "..S.."));
        maps.add(new GameMap(3, "Labyrinth", "Walls everywhere: find the way from one of two starts.", 100,
                ".....G...", ".###.###.", ".#.....#.", ".#.#2#.#.", "...#c#...", "##.....##", "..x.#.f..",
                ".#.###.#.", ".#..1..#.", ".##...##.", "S.......S"));
    }

    private static String read(String resource) {
        InputStream in = Content.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0;) {
                text.append(buffer, 0, n);
            }
            reader.close();
            return text.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    GameMap map(long id) {
        for (GameMap map : maps) {
            if (map.id == id) {
                return map;
            }
        }
        return null;
    }

    Pack pack(long id) {
        for (Pack pack : packs) {
            if (pack.id == id) {
                return pack;
            }
        }
        return null;
    }

    Question question(long id) {
        for (Question question : questions) {
            if (question.id == id) {
                return question;
            }
        }
        return null;
    }

    Language language(String code) {
        for (Language language : languages) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    /** Codes of the languages that have questions in the pack. */
    List<String> languagesOf(long pack) {
        List<String> codes = new ArrayList<String>();
        for (Question question : questions) {
            if (question.packs.contains(pack) && !codes.contains(question.lang)) {
                codes.add(question.lang);
            }
        }
        return codes;
    }

    /**
     * A question of the category: one in the game's language first, then one not yet in the game, then one of the
     * pack; among equals a random one.
     */
    Question pick(int cat, String lang, long pack, Set<Long> avoid, Random random) {
        List<Question> best = new ArrayList<Question>();
        int bestRank = Integer.MAX_VALUE;
        for (Question question : questions) {
            if (question.cat != cat) {
                continue;
            }
            int rank = (question.lang.equals(lang) ? 0 : 4) + (avoid.contains(question.id) ? 2 : 0)
                    + (question.packs.contains(pack) ? 0 : 1);
            if (rank < bestRank) {
                best.clear();
                bestRank = rank;
            }
            if (rank == bestRank) {
                best.add(question);
            }
        }
        return best.isEmpty() ? null : best.get(random.nextInt(best.size()));
    }

    /** The Facebook id a token of the sign-in stand-in names ("fb-token-" + id), or null for an unknown token. */
    String facebookId(String token) {
        return idOf(facebook, "fb-token-", token);
    }

    /** The Tango id a token of the sign-in stand-in names ("tango-token-" + id), or null for an unknown token. */
    String tangoId(String token) {
        return idOf(tango, "tango-token-", token);
    }

    private static String idOf(Person profile, String prefix, String token) {
        if (profile == null || token == null) {
            return null;
        }
        List<Person> people = new ArrayList<Person>(profile.friends);
        people.add(profile);
        for (Person person : people) {
            if (token.equals(prefix + person.id)) {
                return person.id;
            }
        }
        return null;
    }

    /** The friends of the profile who play the game. */
    List<Person> playingFriends(Person profile) {
        if (profile == null) {
            return Collections.emptyList();
        }
        List<Person> playing = new ArrayList<Person>();
        for (Person friend : profile.friends) {
            if (friend.plays) {
                playing.add(friend);
            }
        }
        return playing;
    }

    /** The name the profile file gives a Facebook or Tango id, or the id itself. */
    String nameOf(String socialId) {
        for (Person profile : new Person[] { facebook, tango }) {
            if (profile != null) {
                for (Person friend : profile.friends) {
                    if (friend.id.equals(socialId)) {
                        return friend.name;
                    }
                }
            }
        }
        return socialId;
    }
}
