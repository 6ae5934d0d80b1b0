package com.pelvara.host;

import android.app.Activity;

import com.pelvara.host.server.StandInServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The typed commands of the start command, read line by line from standard input. The app keeps
 * running while the host waits for a line.
 */
public class HostCommands {

    static final String HELP = String.join("\n",
            "show                     the screen: activity, toasts, visible views (#id Class \"text\")",
            "tap TARGET               tap a view: #id (a number after it picks the n-th) or its text",
            "longtap TARGET           press and hold a view",
            "hold TARGET [MS]         a finger held on a view for MS milliseconds (1000), then lifted",
            "drag TARGET TO [MS]      a finger pressed on a view, held MS ms (0), moved to TO (a view, left|right|up|down), lifted",
            "type TARGET TEXT         type into a field: #id, \"text or hint\" in quotes, or one word",
            "submit TARGET            press the keyboard's action key (done, search) in a field",
            "scroll [TARGET] [down|up|left|right]   scroll a list, a scroll view or a pager",
            "back                     the back key",
            "open URI                 open a link (qywzk://...) with ACTION_VIEW",
            "launch                   start the app from its launcher",
            "wait [MS]                let the app run until it is quiet, or for MS milliseconds",
            "file PATH                the file a \"pick a file\" screen hands back next",
            "location LAT LNG         the device's position (GPS and network fixes)",
            "grant PERMISSION         grant the app a permission in the phone's settings: overlay, microphone, camera",
            "share text TEXT          another app shares text with the app (ACTION_SEND)",
            "share file PATH...       another app shares files with the app (ACTION_SEND / SEND_MULTIPLE)",
            "contact NAME NUMBER      add a contact to the phone's address book",
            "server [PATH]            what the stand-in server holds at PATH and the requests it got",
            "help                     this list",
            "quit                     stop the app, the server and the broker");

    private static final String END = "\u0000end";

    private final AppHost host;
    private final PrintStream out;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public HostCommands(AppHost host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    /** Reads commands from standard input until "quit" or its end. */
    public void run() throws InterruptedException {
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    lines.put(line);
                }
            } catch (IOException | InterruptedException e) {
                // the end of the input
            } finally {
                lines.add(END);
            }
        }, "host-stdin");
        reader.setDaemon(true);
        reader.start();
        prompt();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                host.tick();
                continue;
            }
            if (line == END || !execute(line.trim())) {
                return;
            }
            prompt();
        }
    }

    private void prompt() {
        out.print("> ");
        out.flush();
    }

    /** Runs one command; false when the session ends. */
    public boolean execute(String line) {
        if (line.isEmpty() || line.startsWith("//")) {
            return true;
        }
        String[] split = line.split("\\s+", 2);
        String command = split[0].toLowerCase();
        String rest = split.length > 1 ? split[1].trim() : "";
        Activity before = host.current();
        try {
            switch (command) {
                case "show":
                    host.settle();
                    out.print(host.screen());
                    return true;
                case "tap":
                    host.tap(rest);
                    break;
                case "longtap":
                    host.longTap(rest);
                    break;
                case "hold": {
                    String[] held = rest.split("\\s+");
                    String last = held[held.length - 1];
                    boolean timed = held.length > 1 && last.matches("\\d+") && !rest.matches("#\\S+\\s+\\d+");
                    host.hold(timed ? rest.substring(0, rest.length() - last.length()).trim() : rest,
                            timed ? Long.parseLong(last) : 1000);
                    break;
                }
                case "drag": {
                    String[] drag = splitDrag(rest);
                    host.drag(drag[0], drag[1], drag[2] == null ? 0 : Long.parseLong(drag[2]));
                    break;
                }
                case "type": {
                    String[] target = splitTarget(rest);
                    host.type(target[0], target[1]);
                    break;
                }
                case "submit":
                    host.submit(rest);
                    break;
                case "scroll": {
                    String direction = "down";
                    String target = rest;
                    String[] words = rest.split("\\s+");
                    String last = words[words.length - 1];
                    if (last.matches("down|up|left|right")) {
                        direction = last;
                        target = rest.substring(0, rest.length() - last.length()).trim();
                    }
                    host.scroll(target, direction);
                    break;
                }
                case "back":
                    host.back();
                    break;
                case "open":
                    host.openLink(rest);
                    break;
                case "launch":
                    host.launch();
                    break;
                case "wait":
                    if (rest.isEmpty()) {
                        host.settle();
                    } else {
                        host.runFor(Long.parseLong(rest));
                    }
                    break;
                case "file":
                    host.setPickFile(rest.isEmpty() ? null : new File(rest).getAbsoluteFile());
                    break;
                case "location": {
                    String[] ll = rest.split("[\\s,]+");
                    host.setLocation(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                    break;
                }
                case "grant":
                    host.grant(rest);
                    break;
                case "share": {
                    String[] what = rest.split("\\s+", 2);
                    if (what[0].equals("file")) {
                        List<File> files = new java.util.ArrayList<>();
                        for (String path : what[1].split("\\s+")) {
                            files.add(new File(path));
                        }
                        host.shareFiles(files);
                    } else if (what[0].equals("text")) {
                        host.shareText(what[1]);
                    } else {
                        out.println("error: share text TEXT, or share file PATH...");
                        return true;
                    }
                    break;
                }
                case "contact": {
                    String[] contact = splitTarget(rest);
                    host.addPhoneContact(AppHost.unquote(contact[0]), contact[1]);
                    break;
                }
                case "server":
                    printServer(rest);
                    return true;
                case "help":
                    out.println(HELP);
                    return true;
                case "quit":
                case "exit":
                    return false;
                default:
                    out.println("error: unknown command \"" + command + "\" (help lists them)");
                    return true;
            }
        } catch (RuntimeException e) {
            out.println("error: " + e.getMessage());
            return true;
        }
        report(before);
        return true;
    }

    /** After an action: "ok", the new screen's name if it changed, and what was shown in passing. */
    private void report(Activity before) {
        for (String event : host.takeEvents()) {
            out.println("! " + event);
        }
        for (String toast : host.takeToasts()) {
            out.println("toast: " + toast);
        }
        Activity now = host.current();
        if (now != before) {
            out.println("ok -> " + (now == null ? "(no screen)" : now.getClass().getName()));
        } else {
            out.println("ok");
        }
    }

    private void printServer(String path) {
        StandInServer server = host.server;
        if (path.isEmpty()) {
            out.println("server " + server.url() + "  broker " + host.broker.uri() + " (clients " + host.broker.clients() + ")");
            out.println("paths: " + server.paths());
            List<StandInServer.Request> requests = server.requests();
            for (int i = Math.max(0, requests.size() - 20); i < requests.size(); i++) {
                out.println("  " + requests.get(i));
            }
            return;
        }
        out.println("holds: " + server.get(path));
        for (StandInServer.Request request : server.received(path)) {
            out.println("  " + request);
        }
    }

    /**
     * "TARGET TO [MS]" into the two targets (each "#id", "#id N", a word or a "quoted text") and
     * the time (null when not given): a last number after two targets is the time.
     */
    static String[] splitDrag(String rest) {
        List<String> words = new java.util.ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"[^\"]*\"|\\S+").matcher(rest);
        while (m.find()) {
            words.add(m.group());
        }
        List<String> targets = new java.util.ArrayList<>();
        String millis = null;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            boolean number = word.matches("\\d+");
            if (number && targets.size() == 2 && i == words.size() - 1) {
                millis = word;
            } else if (number && !targets.isEmpty() && targets.get(targets.size() - 1).matches("#\\S+")) {
                targets.set(targets.size() - 1, targets.get(targets.size() - 1) + " " + word);
            } else {
                targets.add(word);
            }
        }
        if (targets.size() != 2) {
            throw new IllegalArgumentException("drag TARGET TO [MS]");
        }
        return new String[]{targets.get(0), targets.get(1), millis};
    }

    /** "#id text", "\"quoted target\" text" or "word text" into the target and the text. */
    static String[] splitTarget(String rest) {
        if (rest.startsWith("\"")) {
            int close = rest.indexOf('"', 1);
            if (close > 0) {
                return new String[]{rest.substring(0, close + 1), rest.substring(close + 1).trim()};
            }
        }
        String[] parts = rest.split("\\s+", 2);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
    }
}
