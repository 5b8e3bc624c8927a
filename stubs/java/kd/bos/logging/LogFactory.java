// Stand-in for the platform's kd.bos.logging.LogFactory: logs through java.util.logging, filling {} placeholders.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                Throwable thrown = null;
                StringBuilder text = new StringBuilder();
                int argIndex = 0;
                String msg = String.valueOf(message);
                for (int i = 0; i < msg.length(); i++) {
                    if (msg.startsWith("{}", i) && args != null && argIndex < args.length) {
                        text.append(args[argIndex++]);
                        i++;
                    } else {
                        text.append(msg.charAt(i));
                    }
                }
                if (args != null && argIndex < args.length && args[args.length - 1] instanceof Throwable) {
                    thrown = (Throwable) args[args.length - 1];
                }
                logger.log(level, text.toString(), thrown);
            }

            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.SEVERE, String.valueOf(e), e);
            }

            @Override
            public void warn(Throwable e) {
                logger.log(Level.WARNING, String.valueOf(e), e);
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }
        };
    }
}
