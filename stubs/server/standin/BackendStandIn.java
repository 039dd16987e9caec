/*
 * Stand-in for the game's backend server, which cannot be had here: a plain stand-in, not a
 * rebuild. It speaks the app's protocol (a form field "compressed_packet" holding the request
 * packet's JSON, raw-deflated, Base64'd and URL-encoded twice) and answers each message from the
 * request and from what it was given: keys.txt (the secret keys it knows, one a line) and
 * surveys.json (per key, survey entries in the format SurveyManager reads) in its data folder.
 * It registers e-mail addresses, keeps the trials and survey responses it receives with server
 * ids, and writes each dump it receives to a file in its output folder.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.BackendStandIn -Dexec.args="8765 stubs/server/data target/server"
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendStandIn {
  static final int API_VERSION = 1, SUCCESS = 2, FAIL = 1;
  static final String EMAIL = "^[a-zA-Z0-9._\\-]+@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+$";

  private final int productID;
  private final Set<String> keys = new HashSet<String>();
  private final JSONObject surveys;
  private final File out;
  private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
  /** Everything received and kept, with its server id as its index + 1. */
  public final List<JSONObject> trials = new ArrayList<JSONObject>(), responses = new ArrayList<JSONObject>();
  public final List<JSONObject> devices = new ArrayList<JSONObject>();
  public final List<String> log = new ArrayList<String>();
  private int dumps;
  private HttpServer server;

  public BackendStandIn(int productID, File data, File out) throws IOException, JSONException {
    this.productID = productID;
    for (String line : Files.readAllLines(new File(data, "keys.txt").toPath())) {
      if (!line.trim().isEmpty()) keys.add(line.trim());
    }
    surveys = new JSONObject(new String(Files.readAllBytes(new File(data, "surveys.json").toPath()), StandardCharsets.UTF_8));
    this.out = out;
    out.mkdirs();
  }

  /** Starts on the loopback address; port 0 takes a free one. Returns the URL the app posts to. */
  public String start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    byte[] body;
    try {
      JSONObject request = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      body = answer(request).toString().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 400;
      body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(body);
    }
  }

  /** The form field, URL-decoded twice, Base64-decoded and raw-inflated into the packet. */
  static JSONObject decode(String form) throws Exception {
    String value = null;
    for (String pair : form.split("&")) {
      if (pair.startsWith("compressed_packet=")) value = pair.substring("compressed_packet=".length());
    }
    if (value == null) throw new IllegalArgumentException("no compressed_packet");
    value = URLDecoder.decode(URLDecoder.decode(value, "UTF-8"), "UTF-8");
    Inflater inflater = new Inflater(true);
    inflater.setInput(Base64.getDecoder().decode(value));
    ByteArrayOutputStream json = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    while (!inflater.finished()) {
      int n = inflater.inflate(buffer);
      if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
      json.write(buffer, 0, n);
    }
    return new JSONObject(json.toString("UTF-8"));
  }

  synchronized JSONObject answer(JSONObject request) throws Exception {
    if (request.getInt("version") != API_VERSION || request.getInt("productID") != productID) {
      throw new IllegalArgumentException("unknown version or product");
    }
    String key = request.optString("secretKey", null);
    JSONArray replies = new JSONArray();
    JSONArray messages = request.getJSONArray("messages");
    for (int i = 0; i < messages.length(); i++) {
      JSONObject message = messages.getJSONObject(i);
      String type = message.getString("type");
      JSONObject data = message.optJSONObject("data");
      JSONObject result = new JSONObject();
      int response = SUCCESS;
      switch (type) {
        case "simple_register":
          response = register(data.optString("email").trim(), result);
          break;
        case "query_secret_key":
          response = key != null && keys.contains(key) ? SUCCESS : FAIL;
          break;
        case "getSurveys":
          result.put("surveys", key != null && surveys.has(key) ? surveys.getJSONArray(key) : new JSONArray());
          break;
        case "sendTrials":
          result.put("syncIDs", keep(data.getJSONArray("trials"), trials, "device_trial_id"));
          break;
        case "sendSurveyResponses":
          result.put("syncIDs", keep(data.getJSONArray("responses"), responses, "deviceSurveyResponseID"));
          break;
        case "sendDump":
          Files.write(new File(out, "dump-" + (++dumps) + ".txt").toPath(), data.getString("dump").getBytes(StandardCharsets.UTF_8));
          break;
        case "device":
          devices.add(data);
          break;
        case "getXML":
          break;
        default:
          response = FAIL;
      }
      log.add(type + " " + response);
      System.out.println("backend: packet " + request.getInt("packetID") + " " + type + " -> " + response);
      replies.put(new JSONObject().put("type", type).put("messageID", message.getInt("messageID"))
          .put("response", response).put("data", result));
    }
    return new JSONObject().put("version", API_VERSION).put("productID", productID)
        .put("packetID", request.getInt("packetID")).put("messages", replies);
  }

  /** A new address gets the next user id and a token; a known one gets its own again. */
  private int register(String email, JSONObject result) throws Exception {
    if (!email.matches(EMAIL)) return FAIL;
    JSONObject user = users.get(email.toLowerCase());
    if (user == null) {
      byte[] md5 = MessageDigest.getInstance("MD5").digest((email.toLowerCase() + users.size()).getBytes(StandardCharsets.UTF_8));
      StringBuilder token = new StringBuilder();
      for (byte b : md5) token.append(String.format("%02x", b));
      user = new JSONObject().put("userID", users.size() + 1).put("name", email).put("token", token.toString());
      users.put(email.toLowerCase(), user);
    }
    for (String name : new String[] {"userID", "name", "token"}) result.put(name, user.get(name));
    return SUCCESS;
  }

  /** Keeps each item under the next server id and returns the device-to-server id pairs. */
  private static JSONArray keep(JSONArray items, List<JSONObject> kept, String deviceKey) throws JSONException {
    JSONArray ids = new JSONArray();
    for (int i = 0; i < items.length(); i++) {
      kept.add(items.getJSONObject(i));
      ids.put(new JSONObject().put("device", items.getJSONObject(i).getInt(deviceKey)).put("server", kept.size()));
    }
    return ids;
  }

  public static void main(String[] args) throws Exception {
    BackendStandIn backend = new BackendStandIn(4, new File(args[1]), new File(args[2]));
    System.out.println("backend: listening at " + backend.start(Integer.parseInt(args[0])));
  }
}
