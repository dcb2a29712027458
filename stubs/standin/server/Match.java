// Stands in for the game's server: one game between two users, with its board, tiles, turns, answers and scores.
package standin.server;

import com.evdevio.fenlevex.protocol.board.Board;
import com.evdevio.fenlevex.protocol.board.Category;
import com.evdevio.fenlevex.protocol.board.CategorySet;
import com.evdevio.fenlevex.protocol.board.Cell;
import com.evdevio.fenlevex.protocol.board.CellType;
import com.evdevio.fenlevex.protocol.response.structs.BoardDTO;
import com.evdevio.fenlevex.protocol.response.structs.ChatMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameDTO;
import com.evdevio.fenlevex.protocol.response.structs.GameOverviewDTO;
import com.evdevio.fenlevex.protocol.response.structs.MoveDTO;
import com.evdevio.fenlevex.protocol.response.structs.OpponentDTO;
import com.evdevio.fenlevex.protocol.response.structs.PlayerDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionDTO;
import com.evdevio.fenlevex.protocol.response.structs.QuestionTileDTO;
import com.evdevio.fenlevex.protocol.response.structs.ResultDTO;
import com.evdevio.fenlevex.protocol.response.structs.UsedLifelineDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Both players grow one worm from a start cell towards the goal: a tile placed next to the head (or on a start) asks
 * its question, and a right answer adds the cell to the worm. The game ends at the goal, when the worm is stuck, or by
 * resignation; the higher score wins.
 */
class Match {

    static final int HAND = 6;
    static final int MOVES = 4;
    static final int POINTS = 100;
    static final int SWAP_COST = 100;
    static final int ANSWER_SECONDS = 25;
    static final int EXTRA_SECONDS = 15;
    static final int GRACE_MILLIS = 5000;
    static final int CELL_COINZ = 20;
    static final String FIFTY_FIFTY = "ff";
    static final String EXTRA_TIME = "xt";

    /** Direction codes of a cell's state byte (bits 2-3): the way the worm moved into the cell. */
    private static final int UP = 0, DOWN = 1, RIGHT = 2, LEFT = 3;

    static class Tile {
        final long id;
        final int cat;
        final Content.Question question;
        int mul = 1;

        Tile(long id, int cat, Content.Question question) {
            this.id = id;
            this.cat = cat;
            this.question = question;
        }
    }

    static class Placed {
        final int cat;
        final int dir;
        final int mul;
        final long by;

        Placed(int cat, int dir, int mul, long by) {
            this.cat = cat;
            this.dir = dir;
            this.mul = mul;
            this.by = by;
        }
    }

    static class Answer {
        final Content.Question question;
        final boolean correct;
        final int millis;
        final int points;
        final long ts;

        Answer(Content.Question question, boolean correct, int millis, int points, long ts) {
            this.question = question;
            this.correct = correct;
            this.millis = millis;
            this.points = points;
            this.ts = ts;
        }
    }

    static class Pending {
        final Tile tile;
        final int x;
        final int y;
        final long ts;
        int answerTime = ANSWER_SECONDS;
        final List<UsedLifelineDTO> lifelines = new ArrayList<UsedLifelineDTO>();

        Pending(Tile tile, int x, int y, long ts) {
            this.tile = tile;
            this.x = x;
            this.y = y;
            this.ts = ts;
        }
    }

    static class Side {
        final Account account;
        int score;
        final List<Tile> hand = new ArrayList<Tile>();
        final Map<String, Integer> lifelines = new LinkedHashMap<String, Integer>();
        int lastCorrects = -1;
        int corrects;
        int chatSeen;
        ResultDTO result;
        final List<Answer> answers = new ArrayList<Answer>();

        Side(Account account) {
            this.account = account;
            lifelines.put(FIFTY_FIFTY, 1);
            lifelines.put(EXTRA_TIME, 1);
        }
    }

    final Backend backend;
    final long id;
    final Content.GameMap map;
    final Board board;
    final long qpid;
    final String lang;
    final boolean lifelinesAllowed;
    final Side[] sides;
    final Map<Integer, Placed> placed = new HashMap<Integer, Placed>();
    final List<ChatMessageDTO> chat = new ArrayList<ChatMessageDTO>();
    final long started = System.currentTimeMillis();
    long lastAction = started;
    long ended;
    int head = -1;
    int turn;
    int movesLeft = MOVES;
    Pending move;
    /** False while the invited user has not accepted: the game is then not in that user's list. */
    boolean accepted = true;
    /** A guest's first bot game: the bot's turns wait for moveBot or for the guest to open the game. */
    boolean botWaits;
    boolean finished;
    /** Index of the winning side, -1 for a draw. */
    int winner = -1;
    int resigned = -1;
    private int autoAnswers;

    Match(Backend backend, long id, Account creator, Account opponent, Content.GameMap map, long qpid, String lang,
            boolean lifelinesAllowed) {
        this.backend = backend;
        this.id = id;
        this.map = map;
        this.board = map.build();
        this.qpid = qpid;
        this.lang = lang;
        this.lifelinesAllowed = lifelinesAllowed;
        sides = new Side[] { new Side(creator), new Side(opponent) };
        refill(sides[0]);
        refill(sides[1]);
    }

    int side(Account account) {
        return sides[0].account == account ? 0 : sides[1].account == account ? 1 : -1;
    }

    Account other(Account account) {
        return sides[1 - side(account)].account;
    }

    private int width() {
        return board.getWidth();
    }

    private void refill(Side side) {
        while (side.hand.size() < HAND) {
            side.hand.add(backend.newTile(this));
        }
    }

    private Tile tile(Side side, long tileId) {
        for (Tile tile : side.hand) {
            if (tile.id == tileId) {
                return tile;
            }
        }
        throw new Failure(ResponseError.ENTITY_NOT_FOUND, "No such tile in your hand");
    }

    private Side turnOf(int s) {
        if (finished) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "The game is over");
        }
        if (turn != s) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "It is not your turn");
        }
        return sides[s];
    }

    /** Whether a tile of the category (-1: any) may go on the cell: a free start, or a free cell next to the head. */
    boolean canPlace(int x, int y, int cat) {
        if (x < 0 || y < 0 || x >= width() || y >= board.getHeight() || placed.containsKey(y * width() + x)) {
            return false;
        }
        Cell cell = board.getCell(x, y);
        if (cell.getType() == CellType.WALL) {
            Category category = cell.getCategory();
            if (category == Category.ANY || category == Category.NOTHING || (cat >= 0 && category.getCategoryId() != cat)) {
                return false;
            }
        }
        if (head < 0) {
            return cell.getType() == CellType.START;
        }
        return Math.abs(head % width() - x) + Math.abs(head / width() - y) == 1;
    }

    private boolean stuck() {
        for (int y = 0; y < board.getHeight(); y++) {
            for (int x = 0; x < width(); x++) {
                if (canPlace(x, y, -1)) {
                    return false;
                }
            }
        }
        return true;
    }

    void place(int s, long tileId, int x, int y) {
        Side side = turnOf(s);
        if (move != null) {
            throw new Failure(ResponseError.MOVE_ALREADY_EXISTS, "Answer the question of your last tile first");
        }
        if (movesLeft <= 0) {
            throw new Failure(ResponseError.NO_MORE_MOVES, "No moves left in this turn");
        }
        Tile tile = tile(side, tileId);
        if (!canPlace(x, y, tile.cat)) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "The tile cannot be placed there");
        }
        side.hand.remove(tile);
        move = new Pending(tile, x, y, System.currentTimeMillis());
        lastAction = move.ts;
    }

    ResultDTO answer(int s, int ansIndex, int millis) {
        if (finished || turn != s || move == null) {
            throw new Failure(ResponseError.NO_MOVE, "There is no question to answer");
        }
        Side side = sides[s];
        Pending pending = move;
        move = null;
        Content.Question question = pending.tile.question;
        boolean late = ansIndex < 0 || ansIndex >= 4 || millis > pending.answerTime * 1000 + GRACE_MILLIS;
        boolean correct = !late && ansIndex == question.right;
        int points = 0;
        if (correct) {
            points = POINTS * pending.tile.mul;
            side.score += points;
            side.corrects++;
            int index = pending.y * width() + pending.x;
            placed.put(index, new Placed(pending.tile.cat, direction(pending.x, pending.y), pending.tile.mul, side.account.id));
            head = index;
            CellType type = board.getCell(pending.x, pending.y).getType();
            if (type == CellType.FREE_COINZ) {
                side.account.coinz += CELL_COINZ;
            } else if (type == CellType.FREE_FIFTY_FIFTY || type == CellType.FREE_EXTRA_TIME) {
                String name = type == CellType.FREE_FIFTY_FIFTY ? FIFTY_FIFTY : EXTRA_TIME;
                side.lifelines.put(name, side.lifelines.get(name) + 1);
            } else if (type == CellType.GOAL) {
                finish();
            }
        }
        lastAction = System.currentTimeMillis();
        side.answers.add(new Answer(question, correct, millis, points, lastAction));
        movesLeft--;
        side.result = new ResultDTO(late ? ResultDTO.TOO_LATE : correct ? ResultDTO.CORRECT : ResultDTO.INCORRECT,
                question.right, points);
        if (!finished && stuck()) {
            finish();
        }
        side.account.touch();
        return side.result;
    }

    private int direction(int x, int y) {
        if (head < 0) {
            return UP;
        }
        int hx = head % width();
        int hy = head / width();
        return y < hy ? UP : y > hy ? DOWN : x > hx ? RIGHT : LEFT;
    }

    void endTurn(int s) {
        Side side = turnOf(s);
        if (move != null) {
            answer(s, -1, 0);
        }
        if (finished) {
            return;
        }
        side.lastCorrects = side.corrects;
        side.corrects = 0;
        side.result = null;
        refill(side);
        turn = 1 - s;
        movesLeft = MOVES;
        lastAction = System.currentTimeMillis();
        sides[0].account.touch();
        sides[1].account.touch();
        if (sides[turn].account.auto && !side.account.auto && !botWaits) {
            autoTurn();
        }
    }

    /**
     * The stand-in plays the side whose turn it is: each move puts a tile on the possible cell nearest the goal, and
     * two answers of three are right.
     */
    void autoTurn() {
        int s = turn;
        Side side = sides[s];
        while (!finished && turn == s && movesLeft > 0) {
            Tile best = null;
            int bestX = 0;
            int bestY = 0;
            int bestDistance = Integer.MAX_VALUE;
            for (Tile tile : side.hand) {
                for (int y = 0; y < board.getHeight(); y++) {
                    for (int x = 0; x < width(); x++) {
                        if (canPlace(x, y, tile.cat) && distanceToGoal(x, y) < bestDistance) {
                            best = tile;
                            bestX = x;
                            bestY = y;
                            bestDistance = distanceToGoal(x, y);
                        }
                    }
                }
            }
            if (best == null) {
                break;
            }
            place(s, best.id, bestX, bestY);
            int right = best.question.right;
            answer(s, autoAnswers++ % 3 != 2 ? right : (right + 1) % 4, 4000);
        }
        if (!finished && turn == s) {
            endTurn(s);
        }
    }

    private int distanceToGoal(int x, int y) {
        int distance = Integer.MAX_VALUE;
        for (int gy = 0; gy < board.getHeight(); gy++) {
            for (int gx = 0; gx < width(); gx++) {
                if (board.getCell(gx, gy).getType() == CellType.GOAL) {
                    distance = Math.min(distance, Math.abs(gx - x) + Math.abs(gy - y));
                }
            }
        }
        return distance;
    }

    private void finish() {
        finished = true;
        move = null;
        ended = System.currentTimeMillis();
        winner = sides[0].score > sides[1].score ? 0 : sides[1].score > sides[0].score ? 1 : -1;
        sides[0].account.touch();
        sides[1].account.touch();
    }

    void resign(int s) {
        if (finished) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "The game is over");
        }
        finish();
        resigned = s;
        winner = 1 - s;
    }

    void combine(int s, long baseTileId, long consumedTileId) {
        if (finished) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "The game is over");
        }
        Side side = sides[s];
        Tile base = tile(side, baseTileId);
        Tile consumed = tile(side, consumedTileId);
        if (base == consumed || base.cat != consumed.cat || base.mul + consumed.mul > 15) {
            throw new Failure(ResponseError.INVALID_TILE_COMBINATION, "These tiles cannot be combined");
        }
        base.mul += consumed.mul;
        side.hand.remove(consumed);
    }

    /** Each swapped tile costs SWAP_COST points and is replaced by a new one; at most five at a time. */
    void swap(int s, Collection<Long> tileIds) {
        if (finished) {
            throw new Failure(ResponseError.MOVE_NOT_POSSIBLE, "The game is over");
        }
        Side side = sides[s];
        List<Tile> tiles = new ArrayList<Tile>();
        for (Long tileId : tileIds) {
            Tile tile = tile(side, tileId);
            if (!tiles.contains(tile)) {
                tiles.add(tile);
            }
        }
        int cost = SWAP_COST * tiles.size();
        if (tiles.isEmpty() || tiles.size() > 5 || cost > side.score) {
            throw new Failure(ResponseError.BAD_ARGUMENTS, "These tiles cannot be swapped");
        }
        side.score -= cost;
        for (Tile tile : tiles) {
            side.hand.set(side.hand.indexOf(tile), backend.newTile(this));
        }
    }

    /** Uses a lifeline on the open question: a free use when one is left, otherwise the price in coinz. */
    void useLifeline(int s, String name, int expectedPrice, int price) {
        Side side = turnOf(s);
        if (move == null) {
            throw new Failure(ResponseError.NO_MOVE, "There is no question to help with");
        }
        if (!lifelinesAllowed) {
            throw new Failure(ResponseError.LIFELINES_NOT_ALLOWED, "Lifelines are off in this game");
        }
        if (!FIFTY_FIFTY.equals(name) && !EXTRA_TIME.equals(name)) {
            throw new Failure(ResponseError.INVALID_LIFELINE_NAME, "Unknown lifeline " + name);
        }
        for (UsedLifelineDTO used : move.lifelines) {
            if (used.n.equals(name)) {
                throw new Failure(ResponseError.LIFELINE_ALREADY_USED, "This lifeline is already used");
            }
        }
        int free = side.lifelines.get(name);
        if (free > 0) {
            side.lifelines.put(name, free - 1);
        } else if (expectedPrice != price) {
            throw new Failure(ResponseError.INCONSISTENT_PRICE, "The price has changed").param("p", price);
        } else if (side.account.coinz < price) {
            throw new Failure(ResponseError.NOT_ENOUGH_COINZ, "Not enough coinz");
        } else {
            side.account.coinz -= price;
        }
        int right = move.tile.question.right;
        if (FIFTY_FIFTY.equals(name)) {
            move.lifelines.add(new UsedLifelineDTO(name, new int[] { (right + 1) % 4, (right + 2) % 4 }));
        } else {
            move.answerTime += EXTRA_SECONDS;
            move.lifelines.add(new UsedLifelineDTO(name, new int[0]));
        }
    }

    void post(int s, String text) {
        chat.add(new ChatMessageDTO(s, System.currentTimeMillis(), text));
        sides[1 - s].account.touch();
    }

    void read(int s, int count) {
        sides[s].chatSeen = Math.max(sides[s].chatSeen, Math.min(count, chat.size()));
    }

    int newMessages(int s) {
        int count = 0;
        for (int i = sides[s].chatSeen; i < chat.size(); i++) {
            if (chat.get(i).from != s) {
                count++;
            }
        }
        return count;
    }

    String status(int s) {
        if (!finished) {
            return GameDTO.STARTED_STATUS;
        } else if (resigned >= 0) {
            return resigned == s ? GameDTO.PLAYER_RESIGNED_STATUS : GameDTO.OPPONENT_RESIGNED_STATUS;
        } else if (winner < 0) {
            return GameDTO.FINISHED_IN_DRAW_STATUS;
        }
        return winner == s ? GameDTO.PLAYER_WIN_STATUS : GameDTO.OPPONENT_WIN_STATUS;
    }

    boolean myTurn(int s) {
        return !finished && turn == s;
    }

    QuestionDTO questionDTO(int s) {
        Content.Question question = move.tile.question;
        int origin = backend.answeredBefore(sides[s].account, question.id) ? -1 : QuestionDTO.ORIGINAL_ORIGIN;
        return new QuestionDTO(question.id, origin, null, question.text, question.topic, question.alts,
                String.valueOf(question.cat), move.answerTime, move.lifelines, backend.pictureUrl(question));
    }

    PlayerDTO playerDTO(int s) {
        Side side = sides[s];
        List<QuestionTileDTO> tiles = new ArrayList<QuestionTileDTO>();
        for (Tile tile : side.hand) {
            tiles.add(new QuestionTileDTO(tile.id, tile.cat, tile.question.topic, tile.mul, 0,
                    backend.pictureUrl(tile.question), QuestionDTO.ORIGINAL_ORIGIN));
        }
        return new PlayerDTO(side.account.id, side.account.name, side.account.pic(backend.root), side.score, tiles,
                new HashMap<String, Integer>(side.lifelines), side.account.bot);
    }

    GameDTO gameDTO(int s) {
        Side me = sides[s];
        Side other = sides[1 - s];
        boolean myTurn = myTurn(s);
        MoveDTO moveDTO = myTurn && move != null ? new MoveDTO(move.tile.id, move.y, move.x, move.ts, questionDTO(s)) : null;
        OpponentDTO opponent = new OpponentDTO(other.account.id, other.account.name, other.account.pic(backend.root),
                other.score, other.account.bot);
        return new GameDTO(id, playerDTO(s), opponent, myTurn, myTurn ? movesLeft : 0, moveDTO, me.result,
                boardDTO(me.account.id), s == 0, newMessages(s), status(s), lifelinesAllowed, "", qpid);
    }

    GameOverviewDTO overview(int s) {
        Side other = sides[1 - s];
        return new GameOverviewDTO(id, other.account.dto(backend.root), myTurn(s), lastAction, other.lastCorrects,
                newMessages(s), status(s), sides[s].score, other.score);
    }

    /**
     * The board as the viewer sees it: the map's cells as BoardBuilder built them, and on each worm cell the state bytes
     * (category, direction, whether the opponent placed it, multiplier and head).
     */
    BoardDTO boardDTO(long viewerId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < board.getHeight(); y++) {
            for (int x = 0; x < width(); x++) {
                byte[] cell = board.getCell(x, y).getData(CategorySet.STANDARD);
                int index = y * width() + x;
                Placed p = placed.get(index);
                if (p == null) {
                    out.write(cell, 0, cell.length);
                    continue;
                }
                boolean extra = index == head || p.mul > 1;
                out.write(cell[0] | 0x80);
                out.write((extra ? 0x80 : 0) | CategorySet.STANDARD.orderInSet(Category.valueOf(p.cat)) << 4 | p.dir << 2
                        | (p.by != viewerId ? 2 : 0));
                if (extra) {
                    out.write(p.mul | (index == head ? 0x10 : 0));
                }
            }
        }
        return new BoardDTO(width(), board.getHeight(), Base64.getEncoder().encodeToString(out.toByteArray()));
    }
}
