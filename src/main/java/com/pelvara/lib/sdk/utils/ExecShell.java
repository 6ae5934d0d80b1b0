/*
 * Runs one of a fixed set of commands, passed as an argument array, and collects the lines it
 * prints on standard output.
 */
package com.pelvara.lib.sdk.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a fixed shell command and reads its output lines.
 */
public class ExecShell {

    public enum SHELL_CMD {
        /**
         * The only command: which prints the path of su when it is found and prints nothing
         * otherwise.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }

        @Override
        public String toString() {
            // Joins the parts with single spaces for display only; exec receives the array itself.
            StringBuilder sb = new StringBuilder();
            for (String part : command) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(part);
            }
            return sb.toString();
        }
    }

    /**
     * The lines the command printed, or null when it could not run or printed nothing.
     */
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        ArrayList<String> result = new ArrayList<>();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result.add(line);
            }
            in.close();
        } catch (Exception e) {
            // Any failure to start the process or read its output gives null, the same result as
            // no output.
            return null;
        } finally {
            // Ends the process whether or not reading finished.
            if (process != null) process.destroy();
        }
        return result.isEmpty() ? null : result;
    }
}
