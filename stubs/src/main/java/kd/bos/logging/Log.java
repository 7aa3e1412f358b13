// Stand-in for the host platform's logger: every level to standard error as "LEVEL name: message".
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    private void print(String level, Object message) {
        System.err.println(level + " " + name + ": " + message);
    }

    public void debug(String message) {
        print("DEBUG", message);
    }

    public void info(String message) {
        print("INFO", message);
    }

    public void info(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        print("INFO", sb.append(format.substring(from)));
    }

    public void warn(String message) {
        print("WARN", message);
    }

    public void error(String message) {
        print("ERROR", message);
    }

    public void error(Throwable e) {
        print("ERROR", e);
        e.printStackTrace();
    }
}
