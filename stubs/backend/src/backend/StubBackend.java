// A stand-in for the app's backend, which can't be had here: a small JSON-over-HTTP server on 127.0.0.1 ports 80 and 443 that answers the app's API from its own in-memory state, seeded from stubs/backend/seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubBackend implements HttpHandler {
    /** System property holding the running server's reset hook; Robolectric may load this class in several class loaders. */
    private static final String KEY = "backend.StubBackend";
    private static final String[] EXAM_KEYS = {"id", "title", "class_id", "subject_id", "valid_from", "exam_duration",
            "exam_end_date", "correct_mark", "minus_mark", "minus_per"};

    private JSONArray students, courses, chapters, videos, materials, audios, exams, qns, attempts, questions, notifications;
    private final Map<String, String[]> subjects = new HashMap<>(); // subject_id -> class_id, class_name, subject name
    private final Map<String, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the server once per JVM (later calls do nothing). */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) return;
            try {
                StubBackend backend = new StubBackend();
                backend.load();
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", backend);
                    server.setExecutor(Executors.newFixedThreadPool(4));
                    server.start();
                }
                System.getProperties().put(KEY, (Runnable) () -> {
                    synchronized (backend) {
                        try {
                            backend.load();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Puts the state back to the seed (starting the server if needed). */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(KEY)).run();
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(new File("target/stub-server.jks"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ---- state ----

    private void load() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), UTF_8));
        students = seed.getJSONArray("students");
        courses = seed.getJSONArray("courses");
        chapters = seed.getJSONArray("chapters");
        audios = number(seed.getJSONArray("audio_classes"));
        exams = seed.getJSONArray("exams");
        attempts = seed.getJSONArray("attempts");
        questions = number(seed.getJSONArray("questions"));
        notifications = number(seed.getJSONArray("notifications"));
        subjects.clear();
        for (JSONObject c : where(courses))
            for (JSONObject s : where(c.getJSONArray("subjects")))
                subjects.put(s.getString("subject_id"), new String[]{c.getString("class_id"), c.getString("class_name"), s.getString("subject")});
        videos = new JSONArray();
        materials = new JSONArray();
        for (JSONObject c : where(chapters)) {
            expand(c, "videos", "video_series", "video_id", videos);
            expand(c, "materials", "material_series", "file_name", materials);
        }
        qns = new JSONArray();
        for (JSONObject e : where(exams))
            for (JSONObject q : where((JSONArray) e.remove("questions")))
                qns.put(q.put("id", String.valueOf(qns.length() + 1)).put("exam_id", e.getString("id")));
        for (JSONObject n : where(notifications)) {
            String[] s = subjects.get(n.getString("subject_id"));
            n.put("class_id", s[0]).put("class_name", s[1]).put("subject_name", s[2]);
        }
        files.clear();
        JSONObject f = seed.getJSONObject("files");
        for (Iterator<String> it = f.keys(); it.hasNext(); ) {
            String path = it.next();
            String text = f.getString(path);
            files.put(path, path.endsWith(".pdf") ? pdf(text) : path.endsWith(".wav") ? wav(Integer.parseInt(text)) : png());
        }
    }

    /** Adds a chapter's listed items and its series (count items titled "title 1..count") to the flat list. */
    private void expand(JSONObject chapter, String list, String series, String field, JSONArray into) throws Exception {
        List<JSONObject> items = where(chapter.optJSONArray(list));
        JSONObject s = chapter.optJSONObject(series);
        for (int i = 1; s != null && i <= s.getInt("count"); i++)
            items.add(new JSONObject().put("title", s.getString("title") + " " + i).put(field, s.getString(field)));
        for (JSONObject o : items)
            into.put(o.put("id", String.valueOf(into.length() + 1)).put("chapter_id", chapter.getString("id"))
                    .put("uploaded_date", chapter.getString("date")));
    }

    private static JSONArray number(JSONArray a) throws Exception {
        for (int i = 0; i < a.length(); i++) a.getJSONObject(i).put("id", String.valueOf(i + 1));
        return a;
    }

    /** The objects of a whose values at the given keys equal the given values (key, value, key, value...). */
    private static List<JSONObject> where(JSONArray a, String... keyValues) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k < keyValues.length; k += 2) match &= String.valueOf(o.opt(keyValues[k])).equals(keyValues[k + 1]);
            if (match) out.add(o);
        }
        return out;
    }

    private static JSONObject find(JSONArray a, String... keyValues) throws Exception {
        List<JSONObject> l = where(a, keyValues);
        return l.isEmpty() ? null : l.get(0);
    }

    /** page_no is an item offset, page_size a count. */
    private static JSONArray page(List<JSONObject> l, Map<String, String> p) {
        int from = Math.min(l.size(), Integer.parseInt(p.getOrDefault("page_no", "0")));
        int to = Math.min(l.size(), from + Integer.parseInt(p.getOrDefault("page_size", "30")));
        return new JSONArray(l.subList(from, to));
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", true).put("data", data);
    }

    private static JSONObject fail(String message, String data) throws Exception {
        return new JSONObject().put("status", false).put("message", message).put("data", data);
    }

    private static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, o.get(k));
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- the API ----

    private JSONObject api(String name, Map<String, String> p, String base) throws Exception {
        String uid = p.getOrDefault("user_id", "");
        JSONObject st = find(students, "id", uid);
        switch (name) {
            case "login": {
                JSONObject s = find(students, "username", p.get("username"));
                if (s == null || !s.getString("password").equals(p.get("password")))
                    return fail("Invalid username or password", "");
                s.put("token", new BigInteger(128, random).toString(16));
                return ok(new JSONObject().put("student",
                        pick(s, "id", "name", "token", "payment_expiry", "class_id", "subject_ids", "demo")));
            }
            case "create_demo_account": {
                if (find(students, "username", p.get("username")) != null)
                    return fail("This username is already taken", "");
                int low = (int) Math.pow(10, 3 + random.nextInt(3)); // 4 to 6 digits
                String otp = String.valueOf(low + random.nextInt(9 * low));
                String id = String.valueOf(students.length() + 1);
                students.put(new JSONObject().put("id", id).put("username", p.get("username")).put("password", p.get("password"))
                        .put("name", p.get("name")).put("mobile", p.get("mobile")).put("demo", true).put("class_id", "")
                        .put("subject_ids", "").put("payment_expiry", "").put("token", "").put("unique_id", "").put("otp", otp));
                return ok(new JSONObject().put("otp", otp).put("user_id", id));
            }
            case "check_unique_id": {
                if (st == null) return fail("Unknown user", "");
                if (st.getString("unique_id").isEmpty()) st.put("unique_id", p.get("unique_id"));
                return st.getString("unique_id").equals(p.get("unique_id")) ? ok("")
                        : fail("This account is in use on another device", "");
            }
        }
        if (st == null || st.getString("token").isEmpty() || !st.getString("token").equals(p.get("token")))
            return fail("Session expired, please log in again", "token_expired");
        switch (name) {
            case "get_all_courses":
                return ok(new JSONObject().put("courses", page(where(courses), p)));
            case "update_demo_course":
                st.put("class_id", p.get("class_id")).put("subject_ids", p.get("subject_ids")).put("price", p.get("price"));
                return ok(pick(st, "id", "name", "payment_expiry", "class_id", "subject_ids", "username"));
            case "get_notification_count":
                return ok(String.valueOf(where(notifications, "student_id", uid, "is_read", "0").size()));
            case "get_notification_list": {
                List<JSONObject> l = where(notifications, "student_id", uid);
                return ok(new JSONObject().put("count", l.size()).put("notifications", page(l, p)));
            }
            case "get_demo_subject_list":
            case "get_all_subject_list": {
                JSONArray list = new JSONArray();
                JSONObject course = find(courses, "class_id", st.getString("class_id"));
                for (JSONObject s : where(course == null ? null : course.getJSONArray("subjects")))
                    if (("," + st.getString("subject_ids") + ",").contains("," + s.getString("subject_id") + ","))
                        list.put(new JSONObject().put("id", s.get("subject_id")).put("image", s.get("image")).put("name", s.get("subject")));
                return new JSONObject().put("status", true).put("class_id", st.getString("class_id"))
                        .put(name.contains("demo") ? "subjects" : "data", list);
            }
            case "get_all_video_list":
            case "get_demo_video_list":
                return chapterList(p, videos, "video");
            case "get_all_study_materials_list":
            case "get_demo_study_materials_list":
                return chapterList(p, materials, "material");
            case "get_more_all_video_list":
            case "get_more_demo_video_list":
                return ok(page(where(videos, "chapter_id", p.get("chapter_id")), p));
            case "get_more_all_study_materials_list":
            case "get_more_demo_study_materials_list":
                return ok(page(where(materials, "chapter_id", p.get("chapter_id")), p));
            case "get_all_audio_class_list":
            case "get_demo_audio_class_list":
                return ok(page(where(audios, "class_id", p.get("class_id"), "subject_id", p.get("subject_id")), p));
            case "get_all_qn_answer_list":
            case "get_demo_qn_answer_list": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject q : where(questions, "video_id", p.get("video_id"), "student_id", uid)) {
                    JSONObject o = new JSONObject(q.toString()); // urls are stored as paths and sent whole
                    for (String k : new String[]{"question_url", "answer_url"})
                        if (!o.getString(k).isEmpty()) o.put(k, base + o.getString(k));
                    l.add(o);
                }
                return ok(page(l, p));
            }
            case "submit_question":
            case "submit_demo_question":
            case "submit_audio_question":
            case "submit_demo_audio_question": {
                boolean audio = name.contains("audio");
                questions.put(new JSONObject().put("id", String.valueOf(questions.length() + 1)).put("video_id", p.get("video_id"))
                        .put("student_id", uid).put("question", audio ? "" : p.getOrDefault("question", ""))
                        .put("question_type", audio ? "audio" : "text").put("question_url", audio ? p.getOrDefault("audio", "") : "")
                        .put("answer", "").put("answer_type", "text").put("answer_url", ""));
                return new JSONObject().put("status", true).put("message", "Question submitted");
            }
            case "get_all_exams_list_not_attend":
            case "get_all_exams_list_did_attend": {
                boolean attended = name.endsWith("did_attend");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject e : where(exams, "class_id", st.getString("class_id"), "trial", "false")) {
                    JSONObject a = find(attempts, "student_id", uid, "exam_id", e.getString("id"));
                    boolean over = (a != null && a.getBoolean("completed")) || e.getString("exam_end_date").compareTo(now()) < 0;
                    if (over == attended) l.add(examRow(e, a));
                }
                return ok(page(l, p));
            }
            case "get_trial_exams_list": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject e : where(exams, "class_id", p.get("class_id"), "subject_id", p.get("subject_id"), "trial", "true"))
                    l.add(examRow(e, find(attempts, "student_id", uid, "exam_id", e.getString("id"))));
                return ok(page(l, p));
            }
            case "get_exam_qn_ans_list":
                return ok(new JSONArray(where(qns, "exam_id", p.get("exam_id"))));
            case "submit_exam":
            case "retry_exam": {
                JSONObject a = find(attempts, "student_id", uid, "exam_id", p.get("exam_id"));
                if (a == null) {
                    a = new JSONObject().put("student_id", uid).put("exam_id", p.get("exam_id")).put("completed", false).put("retry_no", "0");
                    attempts.put(a);
                }
                a.put("answers", p.get("answer_arr")).put("marks", p.get("mark_scored"));
                if ("1".equals(p.get("completed"))) {
                    a.put("completed", true).put("date", now());
                    if (name.equals("retry_exam"))
                        a.put("retry_no", String.valueOf(Integer.parseInt(a.getString("retry_no")) + 1)).put("retry_id", p.get("retry_id"));
                }
                return ok(new JSONObject().put("marks", a.get("marks")));
            }
            case "get_leaderboard": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject a : where(attempts, "exam_id", p.get("exam_id"), "completed", "true"))
                    rows.add(new JSONObject().put("student_id", a.get("student_id"))
                            .put("student_name", find(students, "id", a.getString("student_id")).getString("name"))
                            .put("student_mark", a.get("marks")).put("date", a.get("date")));
                rows.sort((x, y) -> Double.compare(Double.parseDouble(y.optString("student_mark")), Double.parseDouble(x.optString("student_mark"))));
                return ok(new JSONArray(rows));
            }
        }
        return null;
    }

    /** Chapters of the class and subject that hold items, each with its count and its first 30 items; chapters paged. */
    private JSONObject chapterList(Map<String, String> p, JSONArray items, String kind) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        int total = 0;
        for (JSONObject c : where(chapters, "class_id", p.get("class_id"), "subject_id", p.get("subject_id"))) {
            List<JSONObject> in = where(items, "chapter_id", c.getString("id"));
            if (in.isEmpty()) continue;
            total += in.size();
            list.add(new JSONObject().put("id", c.get("id")).put("name", c.get("name")).put(kind + "_count", in.size())
                    .put(kind + "s", new JSONArray(in.subList(0, Math.min(30, in.size())))));
        }
        return ok(new JSONObject().put("chapter_count", String.valueOf(list.size()))
                .put(kind + "_count", String.valueOf(total)).put("items", page(list, p)));
    }

    /** An exam as listed for a student: marks and date are null until the student completed it. */
    private JSONObject examRow(JSONObject e, JSONObject attempt) throws Exception {
        JSONObject r = pick(e, EXAM_KEYS);
        boolean done = attempt != null && attempt.getBoolean("completed");
        return r.put("subject_name", subjects.get(e.getString("subject_id"))[2])
                .put("questions_count", String.valueOf(where(qns, "exam_id", e.getString("id")).size()))
                .put("status", done ? "completed" : e.getString("exam_end_date").compareTo(now()) < 0 ? "expired" : "upcoming")
                .put("retry_no", attempt == null ? "0" : attempt.getString("retry_no"))
                .put("marks", done ? attempt.get("marks") : JSONObject.NULL)
                .put("date", done ? attempt.get("date") : JSONObject.NULL);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) {
        if (Boolean.getBoolean(KEY + ".down")) { // set by the tests: the connection drops unanswered
            System.setProperty(KEY + ".dropped", "true");
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!path.startsWith("/api/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(1));
                }
                send(ex, file == null ? 404 : 200, file == null ? "text/plain" : mime(path), file == null ? "Not found".getBytes() : file);
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/";
            JSONObject reply;
            synchronized (this) {
                Map<String, String> p = new HashMap<>();
                if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
                else for (String pair : new String(body, UTF_8).split("&"))
                    if (pair.contains("="))
                        p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
                reply = api(path.substring(path.lastIndexOf('/') + 1), p, base);
            }
            if (reply == null) send(ex, 404, "application/json", fail("No such endpoint", "").toString().getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    /** Text parts go into p; a file part is stored under files/uploads/ and p gets its path. */
    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        for (String part : new String(body, ISO_8859_1).split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2); // drops the CRLF before the next boundary
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String path = "files/uploads/" + (files.size() + 1) + "-" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                files.put(path, content.getBytes(ISO_8859_1));
                p.put(name, path);
            } else {
                p.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "m4a": case "mp4": return "audio/mp4";
            case "3gp": return "audio/3gpp";
            case "aac": return "audio/aac";
            default: return "application/octet-stream";
        }
    }

    // ---- files made at start ----

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 24 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) sb.append(String.format("%010d 00000 n \n", offset));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(ISO_8859_1);
    }

    /** One second of a tone, 8 kHz 16-bit mono PCM WAV. */
    private static byte[] wav(int hz) {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(n).putInt(2 * n).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / n) * 8000));
        return b.array();
    }

    /** A small PNG of a right triangle, black on white. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                image.setRGB(x, y, y >= 10 && y < 110 && x >= 20 && x - 20 <= (y - 10) * 120 / 100 ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
