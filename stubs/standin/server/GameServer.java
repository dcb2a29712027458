// Stands in for the game's server: an in-memory server on 127.0.0.1 answering the client's REST paths, the server config file, the admin list, web pages and pictures.
package standin.server;

import com.evdevio.fenlevex.protocol.request.AcknowledgeChatMessagesRequestDTO;
import com.evdevio.fenlevex.protocol.request.AddChatMessageRequestDTO;
import com.evdevio.fenlevex.protocol.request.AddQuestionReportRequestDTO;
import com.evdevio.fenlevex.protocol.request.AnswerQuestionRequestDTO;
import com.evdevio.fenlevex.protocol.request.AssociateWithFacebookRequestDTO;
import com.evdevio.fenlevex.protocol.request.AssociateWithTangoRequestDTO;
import com.evdevio.fenlevex.protocol.request.BuyGameMapRequestDTO;
import com.evdevio.fenlevex.protocol.request.BuyQuestionPackRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangeEmailRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangeLanguageRequestDTO;
import com.evdevio.fenlevex.protocol.request.ChangePasswordRequestDTO;
import com.evdevio.fenlevex.protocol.request.ClaimRewardRequestDTO;
import com.evdevio.fenlevex.protocol.request.CombineTilesRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateGuestRequestDTO;
import com.evdevio.fenlevex.protocol.request.CreateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.LoginUserWithKnowledgeNetworkRequestDTO;
import com.evdevio.fenlevex.protocol.request.MakeMoveRequestDTO;
import com.evdevio.fenlevex.protocol.request.MatchMakingRequestDTO;
import com.evdevio.fenlevex.protocol.request.MoveBotRequestDTO;
import com.evdevio.fenlevex.protocol.request.MultiInviteRequestDTO;
import com.evdevio.fenlevex.protocol.request.PasswordResetRequestDTO;
import com.evdevio.fenlevex.protocol.request.RegisterDeviceTokenRequestDTO;
import com.evdevio.fenlevex.protocol.request.RespondToInvitationRequestDTO;
import com.evdevio.fenlevex.protocol.request.StoreClientStateRequestDTO;
import com.evdevio.fenlevex.protocol.request.SwapTilesRequestDTO;
import com.evdevio.fenlevex.protocol.request.UpdateUserRequestDTO;
import com.evdevio.fenlevex.protocol.request.UseLifelineRequestDTO;
import com.evdevio.fenlevex.protocol.request.VerifyPurchaseRequestDTO;
import com.evdevio.fenlevex.protocol.response.CombineTilesResponseDTO;
import com.evdevio.fenlevex.protocol.response.FacebookAssociationResponseDTO;
import com.evdevio.fenlevex.protocol.response.FailedResponseDTO;
import com.evdevio.fenlevex.protocol.response.GameResponseDTO;
import com.evdevio.fenlevex.protocol.response.GetClientStateResponseDTO;
import com.evdevio.fenlevex.protocol.response.LoginUserResponseDTO;
import com.evdevio.fenlevex.protocol.response.NotificationsResponseDTO;
import com.evdevio.fenlevex.protocol.response.TangoAssociationResponseDTO;
import com.evdevio.fenlevex.protocol.response.UseLifelineResponseDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseDTO;
import com.evdevio.fenlevex.protocol.shared.ResponseError;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app reaches it with UserPref.serverUrl = {@link #ROOT_URL}; the resources config_url and admin_url name the same
 * address. Start it, run the app, stop it. Everything lives in memory and is gone after stop.
 */
public class GameServer {

    /** 18480 unless the system property standin.port names another (so that two runs can go side by side). */
    public static final int PORT = Integer.getInteger("standin.port", 18480);
    public static final String ROOT_URL = "http://127.0.0.1:" + PORT;
    /** The application name of the admin environment list; the app keeps the entries of its own name. */
    private static final String APPLICATION = "qb2-bonnier";
    private static final String API = "/qb/3";
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String HTML = "text/html;charset=UTF-8";
    private static final ResponseDTO OK = new ResponseDTO(true);

    private final Gson gson = new Gson();
    private final Backend backend;
    private HttpServer server;
    private ExecutorService executor;
    /** The server config file's switch for ads; off unless a test switches it on. */
    private volatile boolean showAds;

    public GameServer() {
        backend = new Backend(ROOT_URL, new Content());
    }

    public static void main(String[] args) throws IOException {
        final GameServer gameServer = new GameServer();
        gameServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                gameServer.stop();
            }
        });
        System.out.println("Game server stand-in at " + ROOT_URL + " (stop with Ctrl-C)");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                GameServer.this.handle(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Switches the maintenance mode: every API call then fails with 503 and this message; null switches it off. */
    public void setMaintenance(String message) {
        synchronized (backend) {
            backend.maintenance = message;
        }
    }

    /** Sets the environment name that the status call reports; null reports none. */
    public void setEnvironment(String environment) {
        synchronized (backend) {
            backend.environment = environment;
        }
    }

    /** The device tokens that the user with this access token has registered. */
    public List<String> deviceTokens(String accessToken) {
        synchronized (backend) {
            Account account = backend.session(accessToken);
            return account == null ? Collections.<String>emptyList() : new ArrayList<String>(account.deviceTokens);
        }
    }

    /** Switches the ads of the server config file on or off. */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    /** One request: its method, path (without the API prefix), query, body and access token cookie. */
    private static class Request {
        final String method;
        final String path;
        final String rawQuery;
        final String contentType;
        final byte[] body;
        final String token;
        Matcher matcher;

        Request(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            rawQuery = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            this.body = body;
            String at = null;
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            for (String header : cookies != null ? cookies : Collections.<String>emptyList()) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals("at")) {
                        at = pair[1];
                    }
                }
            }
            token = at;
        }

        /** The same request with the path relative to the API prefix. */
        Request(Request request, String path) {
            method = request.method;
            this.path = path;
            rawQuery = request.rawQuery;
            contentType = request.contentType;
            body = request.body;
            token = request.token;
        }

        boolean is(String method, String regex) {
            matcher = Pattern.compile(regex).matcher(path);
            return this.method.equals(method) && matcher.matches();
        }

        String group(int i) {
            return matcher.group(i);
        }

        long id(int i) {
            return Long.parseLong(matcher.group(i));
        }

        String query(String name) {
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] parts = pair.split("=", 2);
                    if (parts[0].equals(name)) {
                        try {
                            return parts.length == 2 ? URLDecoder.decode(parts[1], "UTF-8") : "";
                        } catch (UnsupportedEncodingException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            return null;
        }

        String text() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A reply other than a JSON DTO: a page, a picture or a plain JSON file. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, read(exchange.getRequestBody()));
            Object result;
            int status = 200;
            try {
                synchronized (backend) {
                    result = route(request);
                }
            } catch (Failure failure) {
                status = failure.status;
                result = failure.dto;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = ResponseError.SERVER_FAILED.getStatusCode();
                result = new FailedResponseDTO(ResponseError.SERVER_FAILED.getErrorCode(), String.valueOf(e));
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                send(exchange, reply.status, reply.type, reply.body);
                return;
            }
            if (result instanceof LoginUserResponseDTO) {
                // The session cookie equals the access token; the client sends it back with every call.
                exchange.getResponseHeaders().add("Set-Cookie", "at=" + ((LoginUserResponseDTO) result).accessToken + "; Path=/");
            }
            send(exchange, status, JSON, gson.toJson(result).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private <T> T body(Request request, Class<T> type) {
        T dto = gson.fromJson(request.text(), type);
        return dto != null ? dto : gson.fromJson("{}", type);
    }

    private Object route(Request r) {
        if (r.path.startsWith(API + "/")) {
            if (backend.maintenance != null) {
                throw new Failure(ResponseError.MAINTENANCE_MODE, backend.maintenance);
            }
            return api(r);
        } else if (r.is("GET", "/config/server-config.json")) {
            Map<String, Object> config = new LinkedHashMap<String, Object>();
            // The app's own default: at the end of a turn the no-ads offer comes first, then the ad (which the
            // interstitial stand-in shows and closes at once).
            config.put("showAdLast", new boolean[] { true });
            config.put("showAds", showAds);
            return new Reply(200, JSON, utf8(gson.toJson(config)));
        } else if (r.is("GET", "/admin/serverurls")) {
            Map<String, Object> environment = new LinkedHashMap<String, Object>();
            environment.put("app", APPLICATION);
            environment.put("env", "local stand-in");
            environment.put("version", "3");
            environment.put("url", ROOT_URL);
            Map<String, Object> list = new LinkedHashMap<String, Object>();
            list.put("success", true);
            list.put("envs", Collections.singletonList(environment));
            return new Reply(200, JSON, utf8(gson.toJson(list)));
        } else if (r.is("GET", "/pages/(\\w+)")) {
            return page(200, title(r.group(1)), "This page of the local stand-in takes the place of the " + title(r.group(1))
                    + " page.");
        } else if (r.is("GET", "/img/(map|q|pack)/(\\d+)\\.png")) {
            return picture(r.group(1), r.id(2), r.query("s"));
        } else if (r.is("GET", "/img/user/(\\d+)\\.jpg")) {
            Account account = backend.accounts.get(r.id(1));
            if (account != null && account.picture != null) {
                return new Reply(200, account.pictureType, account.picture);
            }
        }
        return page(404, "Not found", "There is no page at " + r.path + ".");
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String title(String name) {
        Map<String, String> titles = new HashMap<String, String>();
        titles.put("tos", "Terms of service");
        titles.put("fb_page", "Facebook page");
        titles.put("twitter_page", "Twitter page");
        String title = titles.get(name);
        return title != null ? title : Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('_', ' ');
    }

    private static Reply page(int status, String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(status, HTML, utf8(html));
    }

    private Reply picture(String kind, long id, String size) {
        int s = size == null ? 128 : Math.max(16, Math.min(512, Integer.parseInt(size)));
        if (kind.equals("map") && backend.content.map(id) != null) {
            return new Reply(200, "image/png", Png.board(backend.content.map(id).build(), s));
        } else if (kind.equals("q") && backend.content.question(id) != null && backend.content.question(id).picture != null) {
            return new Reply(200, "image/png", Png.stripes(s, backend.content.question(id).picture));
        } else if (kind.equals("pack") && backend.content.pack(id) != null) {
            String[] colours = { "#2f7fd6", "#e0529c", "#3aa655", "#f08a24" };
            return new Reply(200, "image/png", Png.stripes(s, Collections.singletonList(colours[(int) (id % colours.length)])));
        }
        return page(404, "Not found", "There is no such picture.");
    }

    /** The paths of the client's REST interface, after the /qb/3 prefix. */
    private Object api(Request request) {
        Backend b = backend;
        Request r = new Request(request, request.path.substring(API.length()));
        // Calls that need no session.
        if (r.is("POST", "/users/login")) {
            return login(r);
        } else if (r.is("POST", "/guests")) {
            return b.createGuest(body(r, CreateGuestRequestDTO.class));
        } else if (r.is("POST", "/users")) {
            return b.createUser(body(r, CreateUserRequestDTO.class));
        } else if (r.is("POST", "/passwordresets")) {
            b.resetPassword(body(r, PasswordResetRequestDTO.class).email);
            return OK;
        } else if (r.is("GET", "/gamestatus")) {
            return b.status();
        } else if (r.is("GET", "/emails/(.+)")) {
            b.emailExists(r.group(1));
            return OK;
        } else if (r.is("GET", "/usernames/(.+)")) {
            b.usernameExists(r.group(1));
            return OK;
        } else if (r.is("GET", "/users")) {
            return b.search(r.query("q") != null ? r.query("q") : "");
        } else if (r.is("GET", "/questions/languages")) {
            return b.languages();
        } else if (r.is("GET", "/maps")) {
            return b.maps(r.token == null ? null : b.session(r.token));
        } else if (r.is("POST", "/claimrewards/(\\d+)/")) {
            b.claimReward(r.id(1), body(r, ClaimRewardRequestDTO.class).code);
            return OK;
        } else if (r.is("GET", "/users/weblogin/(.+)")) {
            Account account = r.query("at") == null ? null : b.session(r.query("at"));
            return account == null ? page(401, "Not signed in", "The link has no valid access token.")
                    : page(200, title(r.group(1).replaceAll("\\W", "_")), "Signed in as " + account.name + ".");
        }
        // Calls of a signed-in user: the "at" cookie names the session.
        Account me = b.auth(r.token);
        if (r.is("POST", "/users/logout")) {
            return OK;
        } else if (r.is("GET", "/users/me")) {
            return b.me(me);
        } else if (r.is("POST", "/users/me/email")) {
            b.changeEmail(me, body(r, ChangeEmailRequestDTO.class).email);
            return OK;
        } else if (r.is("POST", "/users/me/password")) {
            me.password = body(r, ChangePasswordRequestDTO.class).password;
            return OK;
        } else if (r.is("POST", "/users/me/game/questionLanguage")) {
            b.changeLanguage(me, body(r, ChangeLanguageRequestDTO.class).lang);
            return OK;
        } else if (r.is("POST", "/users/me/picture")) {
            return changePicture(me, r);
        } else if (r.is("GET", "/users/me/facebookAssociation")) {
            return new FacebookAssociationResponseDTO(me.facebookId);
        } else if (r.is("POST", "/users/me/facebookAssociation")) {
            b.associateFacebook(me, body(r, AssociateWithFacebookRequestDTO.class).accessToken);
            return OK;
        } else if (r.is("DELETE", "/users/me/facebookAssociation")) {
            me.facebookId = null;
            return OK;
        } else if (r.is("GET", "/users/me/tangoAssociation")) {
            return new TangoAssociationResponseDTO(me.tangoId);
        } else if (r.is("POST", "/users/me/tangoAssociation")) {
            b.associateTango(me, body(r, AssociateWithTangoRequestDTO.class).accessToken);
            return OK;
        } else if (r.is("DELETE", "/users/me/tangoAssociation")) {
            me.tangoId = null;
            return OK;
        } else if (r.is("GET", "/users/me/notifications")) {
            return new NotificationsResponseDTO(b.notifications(me));
        } else if (r.is("GET", "/users/me/state")) {
            return new GetClientStateResponseDTO(me.clientState);
        } else if (r.is("PUT", "/users/me/state")) {
            Map<String, Object> state = body(r, StoreClientStateRequestDTO.class).s;
            if (state != null) {
                me.clientState.putAll(state);
            }
            return OK;
        } else if (r.is("GET", "/users/me/opponents")) {
            return b.favorites(me);
        } else if (r.is("POST", "/users/me/matchings")) {
            return b.matchMaking(me, body(r, MatchMakingRequestDTO.class).lang);
        } else if (r.is("POST", "/users/me/invites")) {
            return b.invite(me, body(r, MultiInviteRequestDTO.class));
        } else if (r.is("POST", "/users/me/invitations/(\\d+)")) {
            b.respond(me, r.id(1), body(r, RespondToInvitationRequestDTO.class).action);
            return OK;
        } else if (r.is("DELETE", "/users/me/messages/(\\d+)")) {
            b.deleteMessage(me, r.id(1));
            return OK;
        } else if (r.is("DELETE", "/users/me/games/(\\d+)")) {
            b.removeGame(me, r.id(1));
            return OK;
        } else if (r.is("POST", "/users/me/gamemaps")) {
            b.buyMap(me, body(r, BuyGameMapRequestDTO.class).mpid);
            return OK;
        } else if (r.is("POST", "/users/me/questionpacks")) {
            b.buyPack(me, body(r, BuyQuestionPackRequestDTO.class).qpid);
            return OK;
        } else if (r.is("POST", "/users/me/purchase")) {
            b.purchase(me, body(r, VerifyPurchaseRequestDTO.class));
            return OK;
        } else if (r.is("GET", "/users/(\\d+)/stats")) {
            return b.stats(r.id(1));
        } else if (r.is("GET", "/users/([^/]+)")) {
            return b.user(r.group(1));
        } else if (r.is("PUT", "/guests/(\\d+)")) {
            b.updateUser(me, r.id(1), body(r, UpdateUserRequestDTO.class));
            return OK;
        } else if (r.is("POST", "/guests/moveBot")) {
            b.moveBot(me, body(r, MoveBotRequestDTO.class).gameId);
            return OK;
        } else if (r.is("POST", "/games")) {
            b.someGames(me);
            return OK;
        } else if (r.is("GET", "/games/(\\d+)")) {
            Match match = b.open(me, r.id(1));
            return new GameResponseDTO(match.gameDTO(match.side(me)));
        } else if (r.is("POST", "/games/(\\d+)/currentTurn/move")) {
            return b.move(me, r.id(1), body(r, MakeMoveRequestDTO.class));
        } else if (r.is("POST", "/games/(\\d+)/currentTurn/currentMove/answer")) {
            return b.answer(me, r.id(1), body(r, AnswerQuestionRequestDTO.class));
        } else if (r.is("POST", "/games/(\\d+)/currentTurn/currentMove/lifelines")) {
            Match match = b.match(me, r.id(1));
            b.useLifeline(me, match.id, body(r, UseLifelineRequestDTO.class));
            return new UseLifelineResponseDTO(match.playerDTO(match.side(me)), match.questionDTO(match.side(me)), me.coinz);
        } else if (r.is("POST", "/games/(\\d+)/currentTurn/end")) {
            Match match = b.match(me, r.id(1));
            match.endTurn(match.side(me));
            return new GameResponseDTO(match.gameDTO(match.side(me)));
        } else if (r.is("POST", "/games/(\\d+)/currentTurn/resign")) {
            Match match = b.match(me, r.id(1));
            match.resign(match.side(me));
            return new GameResponseDTO(match.gameDTO(match.side(me)));
        } else if (r.is("POST", "/games/(\\d+)/player/me/combine")) {
            Match match = b.match(me, r.id(1));
            CombineTilesRequestDTO dto = body(r, CombineTilesRequestDTO.class);
            match.combine(match.side(me), dto.baseTileId, dto.consumedTileId);
            return new CombineTilesResponseDTO(match.playerDTO(match.side(me)));
        } else if (r.is("POST", "/games/(\\d+)/player/me/swap")) {
            Match match = b.match(me, r.id(1));
            match.swap(match.side(me), body(r, SwapTilesRequestDTO.class).tiles);
            return new CombineTilesResponseDTO(match.playerDTO(match.side(me)));
        } else if (r.is("GET", "/games/(\\d+)/chat")) {
            return b.chat(me, r.id(1));
        } else if (r.is("POST", "/games/(\\d+)/chat")) {
            b.postChat(me, r.id(1), body(r, AddChatMessageRequestDTO.class).text);
            return OK;
        } else if (r.is("POST", "/games/(\\d+)/chat/msgsRead")) {
            b.readChat(me, r.id(1), body(r, AcknowledgeChatMessagesRequestDTO.class));
            return OK;
        } else if (r.is("POST", "/questions/(\\d+)/report")) {
            b.report(me, r.id(1), body(r, AddQuestionReportRequestDTO.class).text);
            return OK;
        } else if (r.is("GET", "/products/lifelines")) {
            return b.lifelineProducts();
        } else if (r.is("GET", "/products/coinzpacks")) {
            return b.coinzPacks();
        } else if (r.is("GET", "/products/realMoney")) {
            return b.realMoneyProducts();
        } else if (r.is("GET", "/questionpacks/")) {
            return b.packs(me);
        } else if (r.is("GET", "/questionpacks/(\\d+)")) {
            return b.pack(me, r.id(1));
        } else if (r.is("GET", "/questionpackusages/(\\d+)")) {
            return b.packsWith(me, r.id(1));
        } else if (r.is("POST", "/devices/tokens")) {
            me.deviceTokens.add(body(r, RegisterDeviceTokenRequestDTO.class).token);
            return OK;
        } else if (r.is("DELETE", "/devices/tokens/(.+)")) {
            me.deviceTokens.remove(r.group(1));
            return OK;
        }
        throw new Failure(ResponseError.RESOURCE_NOT_FOUND, "No such resource: " + r.method + " " + request.path);
    }

    /** One URL for four logins, told apart by the Content-Type the client sets. */
    private LoginUserResponseDTO login(Request r) {
        String type = r.contentType != null ? r.contentType : "";
        String token = body(r, LoginUserWithKnowledgeNetworkRequestDTO.class).accessToken;
        if (type.startsWith(LoginUserWithKnowledgeNetworkRequestDTO.MEDIA)) {
            return backend.loginWithToken(token);
        } else if (type.startsWith("application/vnd.planeto.login.facebook+json")) {
            return backend.loginWithFacebook(token);
        } else if (type.startsWith("application/vnd.planeto.login.tango+json")) {
            return backend.loginWithTango(token);
        }
        return backend.login(body(r, LoginUserRequestDTO.class));
    }

    /** Keeps the part named "file" of the multipart form as the user's picture. */
    private ResponseDTO changePicture(Account me, Request r) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType != null ? r.contentType : "");
        if (!boundary.find()) {
            throw new Failure(ResponseError.BAD_ARGUMENTS, "A multipart form is needed");
        }
        String form;
        try {
            form = new String(r.body, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        for (String part : form.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"file\"")) {
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(part.substring(0, split));
                me.picture = latin1(part.substring(split + 4, part.length() - 2));
                me.pictureType = type.find() ? type.group(1) : "image/jpeg";
                me.pictureVersion++;
                me.touch();
                return OK;
            }
        }
        throw new Failure(ResponseError.BAD_ARGUMENTS, "The form has no file");
    }

    private static byte[] latin1(String latin1) {
        try {
            return latin1.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
