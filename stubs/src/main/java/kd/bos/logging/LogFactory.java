// Stand-in for the platform (kd.bos): loggers that print to stderr, filling {} placeholders in order.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            public void info(String msg, Object... args) {
                print("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                print("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                print("ERROR", msg, args);
            }

            public void error(String msg, Throwable t) {
                print("ERROR", msg + " " + t);
            }

            private void print(String level, String msg, Object... args) {
                StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
                int from = 0;
                int i = 0;
                int at;
                while (args != null && i < args.length && (at = String.valueOf(msg).indexOf("{}", from)) >= 0) {
                    sb.append(msg, from, at).append(args[i++]);
                    from = at + 2;
                }
                System.err.println(sb.append(String.valueOf(msg).substring(from)));
            }
        };
    }
}
