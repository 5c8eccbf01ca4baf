/*
 * Runs a batch of shell commands through an sh or su process and collects the result. Each
 * non-null command is written to the process's stdin, followed by exit. The code then reads stdout
 * on the calling thread and stderr on a helper thread until both streams end. It then waits for
 * the exit code and wraps code and output in a CommandResult. When nothing runs or an exception is
 * thrown, the exit code stays -1.
 */
package com.evvilio.rtc.util.shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class ShellUtils {
    public static class CommandResult {
        /**
         * -1 when the command array is null or empty, or when any step throws before waitFor
         * returns.
         */
        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        // Wraps the single command in an array and always asks for output text.
        return execCommands(new String[] {command}, isRoot, true);
    }

    public static CommandResult execCommands(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            // Empty input starts no process and returns -1 with both messages null.
            return new CommandResult(result, null, null);
        }
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped, so an array of only nulls still runs a shell that just
                // exits.
                if (command == null) {
                    continue;
                }
                // write() keeps non-ASCII characters intact, unlike writeBytes()
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Without this exit line the shell keeps waiting on stdin, its output streams never
            // end, and the reads below block.
            os.writeBytes("exit\n");
            os.flush();
            // Both outputs are read while the shell runs, stderr on its own thread, so a command
            // that writes more than the pipe buffer holds cannot block before it exits.
            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            final BufferedReader errorLines = errorResult;
            final StringBuilder errorText = errorMsg;
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        appendLines(errorLines, errorText);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errorReader.start();
            appendLines(successResult, successMsg);
            // The helper thread is joined before waitFor, so errorMsg is complete when the result
            // is built.
            errorReader.join();
            result = process.waitFor();
            // With isNeedResultMsg false, the output is still read to drain the pipes but both
            // messages come back null.
            if (!isNeedResultMsg) {
                successMsg = null;
                errorMsg = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                // Runs even after an exception, so the process is ended on every path.
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    private static void appendLines(BufferedReader reader, StringBuilder text) throws IOException {
        String s;
        while ((s = reader.readLine()) != null) {
            // Line separators are dropped, so output "a\nb" becomes "ab".
            text.append(s);
        }
    }
}
