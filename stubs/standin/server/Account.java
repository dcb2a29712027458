// Stands in for the game's server: one of its users (guest, account, bot or a played-by-the-server friend).
package standin.server;

import com.evdevio.fenlevex.protocol.response.structs.MatchMakingCompletedMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.SystemMessageDTO;
import com.evdevio.fenlevex.protocol.response.structs.UserDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Account {

    final long id;
    final String accessToken;
    String name;
    String email;
    String password;
    boolean guest;
    boolean bot;
    /** Played by the stand-in itself: it makes the moves and accepts invitations at once. */
    boolean auto;
    String facebookId;
    String tangoId;
    String lang = "en";
    int coinz;
    /** Language of the matchmaking queue the user waits in, or null. */
    String queuedLang;
    byte[] picture;
    String pictureType;
    int pictureVersion;
    long ts = System.currentTimeMillis();

    final Set<Integer> features = new TreeSet<Integer>();
    final Set<Long> maps = new HashSet<Long>();
    final Set<Long> packs = new HashSet<Long>();
    final Set<Long> hiddenGames = new HashSet<Long>();
    final Set<String> deviceTokens = new LinkedHashSet<String>();
    final Map<String, Object> clientState = new HashMap<String, Object>();
    final List<SystemMessageDTO> systemMessages = new ArrayList<SystemMessageDTO>();
    final List<MatchMakingCompletedMessageDTO> matchings = new ArrayList<MatchMakingCompletedMessageDTO>();

    Account(long id, String accessToken, String name) {
        this.id = id;
        this.accessToken = accessToken;
        this.name = name;
    }

    /** Marks a change the client should fetch; the notifications call reports this time. */
    void touch() {
        ts = Math.max(ts + 1, System.currentTimeMillis());
    }

    String pic(String root) {
        return picture == null ? null : root + "/img/user/" + id + ".jpg?v=" + pictureVersion;
    }

    UserDTO dto(String root) {
        return new UserDTO(id, name, pic(root), bot);
    }
}
