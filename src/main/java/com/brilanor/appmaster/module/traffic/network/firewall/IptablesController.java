package com.brilanor.appmaster.module.traffic.network.firewall;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.common.root.shell.RootShell;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Builds iptables and ip6tables command lists for the afwall chains and runs them as root. Several
 * steps share the static iptablesCommand, so each list must be prefixed right after the
 * setIptablesBinary call for its protocol.
 */
public final class IptablesController {

    /**
     * iptables chain name
     */
    private static String chainName = "afwall";
    /**
     * different suffixes possible for chain names
     */
    private static final String[] forkChainSuffixes = new String[] {
            "-3g-postcustom", "-3g-fork", "-wifi-postcustom", "-wifi-fork"
    };
    /**
     * Chains that buildRules creates and flushes on every full apply. The chains in
     * forkChainSuffixes are flushed instead by addForkChainRules, which the fast path also uses.
     */
    private static final String[] chainSuffixes = new String[] {
            "", "-3g", "-wifi", "-reject", "-3g-tether", "-3g-home", "-wifi-tether",
            "-wifi-wan"
    };

    /**
     * Path to the iptables binary
     */
    public static String iptablesCommand = null;

    /**
     * Set only by setIptablesBinary, like iptablesCommand, and both reflect its most recent call;
     * iptablesCommand stays null until that first call.
     */
    public static boolean ipv6Enabled = false;

    private static final String[] wifiInterfaces = NetworkInterfaces.wifiInterfaces;
    private static final String[] mobileInterfaces = NetworkInterfaces.mobileInterfaces;
    /**
     * Run a script as root
     *
     * @param script the list of commands to run
     * @param res an optional StringBuilder for the result
     * @return the exit code of the root command
     */
    public static int runScriptAsRoot(
            Context ctx,
            List<String> script,
            StringBuilder res) {
        // A call from the main thread is only logged with a stack trace. The call still goes ahead
        // and blocks on get() until the task ends.
        if ((Looper.myLooper() != null) && (Looper.myLooper() == Looper.getMainLooper())) {
            Log.e("NetworkController", "runScriptAsRoot should not be called from the main thread" + "\nCall Trace:\n");
            for (StackTraceElement ste : new Throwable().getStackTrace()) {
                Log.e("NetworkController", ste.toString());
            }
        }
        try {
            RunScriptTask rsTask = new RunScriptTask();
            // Any failure to start or wait for the task gives -1, the same code the task returns
            // when the root shell is not open.
            return rsTask.execute(script, res, ctx).get();
        } catch (RejectedExecutionException e) {
            Log.e("NetworkController", "runScript failed: " + e.getLocalizedMessage());
            return -1;
        } catch (InterruptedException e) {
            Log.e("NetworkController", "Caught InterruptedException");
            return -1;
        } catch (ExecutionException e) {
            Log.e("NetworkController", "runScript failed: " + e.getLocalizedMessage());
            return -1;
        } catch (Exception e) {
            Log.e("NetworkController", "runScript failed: " + e.getLocalizedMessage());
            return -1;
        }
    }

    /**
     * AsyncTask for processing root script execution
     */
    private static class RunScriptTask extends AsyncTask<Object, Void, Integer> {

        /**
         * Stays -1 when the shell is closed or the script is null or empty. It becomes 0 when the
         * shell returns a list, even an empty one, and 1 when it returns null.
         */
        private int exitCode = -1;

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(Object... args) {
            List<String> script = (List<String>) args[0];
            StringBuilder res = (StringBuilder) args[1];
            try {
                if (!RootShell.shell.isOpen()) {
                    return exitCode;
                }
                if (script != null) {
                    if (script.size() > 0) {
                        List<String> output = RootShell.shell.execute(script);
                        if (output != null) {
                            this.exitCode = 0;
                            if (output.size() > 0) {
                                for (String s : output) {
                                    res.append(s).append("\n");
                                }
                            }
                        } else {
                            this.exitCode = 1; // Unknown
                        }
                    }
                }
            } catch (Exception e) {
                // An exception keeps the code set so far and only appends the exception text to
                // res.
                if (res != null) {
                    res.append("\n" + e);
                }
            }
            return exitCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Add a reject rule for each app uid to the specified chain
     *
     * @param rules    the rule list to add to
     * @param iApps    the uids of the apps to reject
     * @param table    name of the chain to add rule to
     */
    private static void addOwnerRejectRules(List<String> rules,
            List<Integer> iApps,
            String table) {
        // Each uid becomes one rule that sends its packets to the reject chain. For example, uid
        // 10057 on afwall-3g-home gives "-A afwall-3g-home -m owner --uid-owner 10057 -j
        // afwall-reject". Null and negative uids are skipped.
        String targetRule = " -j " + chainName + "-reject";
        // add one rule for each selected app
        for (Integer appUid : iApps) {
            if (appUid == null || appUid < 0) {
                continue;
            }
            rules.add("-A " + table + " -m owner --uid-owner " + appUid + targetRule);

        }

    }

    /**
     * Build the saved per-app rules and apply them
     * @param callback runs the commands when set, otherwise they are run as root here
     * @param showErrors indicates if a failed run should be reported and the policies reset
     */
    public static boolean applySavedRules(Context ctx, boolean showErrors, IptablesState callback) {
        // Returns false only when ctx is null. With a callback, true means the commands were
        // handed over, not that they succeeded. Without one, true means exit code 0, or any code
        // when showErrors is false.
        Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent");
        List<String> cmds = null;
        if (ctx == null) {
            Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----1");
            return false;
        }
        // Each uid in these lists gets a reject rule in buildRules: the wifi list in
        // afwall-wifi-wan and the mobile list in afwall-3g-home.
        List<Integer> apps_wifi = TrafficPreferences.getInstance().getBlockedWifiUids();
        List<Integer> apps_3g = TrafficPreferences.getInstance().getBlockedMobileUids();
        cmds = new ArrayList<String>();

        // Basic iptables rules and ip binary
        setIptablesBinary(ctx, false);
        if (!buildRules(ctx, apps_wifi, apps_3g, showErrors, cmds)) {
            Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----2");
            return false;
        }

        // Create iptables6 rules only if IPv6 is enabled
        if (TrafficPreferences.getInstance().isEnableIPv6()) {
            // The IPv6 commands go after the IPv4 ones in the same cmds list, so one script runs
            // both.
            setIptablesBinary(ctx, true);
            if (!buildRules(ctx, apps_wifi, apps_3g, showErrors, cmds)) {
                Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----3" + " cmds=" + cmds);
                return false;
            }
        }

        // The flush runs as its own command list through a separate IptablesState, and any failure
        // in it is ignored.
        if (TrafficPreferences.getInstance().isKingDetect()) {
            try {
                flushRules(ctx, new IptablesState());
            } catch (Exception e) {
                // ignore any exception
                Logger.logDebug("NetworkController", "Failed flusing firewall chains");
            }
        }

        if (callback != null) {
            Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----4" + " cmds=" + cmds);
            callback.setRetryExitCode(4).executeScript(ctx, cmds);
            return true;
        } else {
            // Make every rule exit on failure unless marked #NOCHK#
            appendErrorHandling(cmds);

            try {
                StringBuilder res = new StringBuilder();
                int code = runScriptAsRoot(ctx, cmds, res);
                if (!showErrors || code == 0) {
                    Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----5");
                    return true;
                }
                // A failed run can stop before buildRules restores the OUTPUT policy, because each
                // checked line ends in "|| exit". acceptAllPolicies below sets INPUT, FORWARD and
                // OUTPUT back to ACCEPT.
                String msg = res.toString();
                String itwMsg = "\nTry `iptables -h' or 'iptables --help' for more information.";
                int itwIndex = msg.indexOf(itwMsg);
                if (itwIndex != -1) {
                    msg = msg.replace(itwMsg, "");
                }
                IptablesController.acceptAllPolicies(ctx);
                Logger.logDebug("NetworkController", "Error applying iptables rules" + code + (("\n\n" + msg.trim())));
                
            } catch (Exception e) {
                Log.e("NetworkController", "Exception while applying rules: " + e.getMessage());
                IptablesController.acceptAllPolicies(ctx);
            }
            Logger.logDebug("NetworkController", "applySavedIptablesRulesSilent----6" + " cmds=" + cmds);
            return false;
        }
    }

    /**
     * Select the iptables or ip6tables command to use
     * @param enableIPv6 true to select ip6tables
     */
    static void setIptablesBinary(Context ctx, boolean enableIPv6) {
        // Check for custom iptables location
        String ip_path = TrafficPreferences.getInstance().getIpPath();
        // "system" uses the bare command name and "builtin" the copy in the app's bin dir; any
        // other value auto-detects. For example, auto on API 19 gives "iptables" for IPv4 and
        // "<bin dir>/ip6tables" for IPv6.
        boolean pie = true;
        if (ip_path.equals("system")) {
            pie = false;
        } else if (ip_path.equals("builtin")) {
            pie = true;
        } else {
            // Auto detect: the system binary is used for IPv4 since API 14
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !enableIPv6) {
                pie = false;
            }
        }


        String path = pie ? ctx.getDir("bin", Context.MODE_PRIVATE).getAbsolutePath() + "/" : "";
        ipv6Enabled = enableIPv6;
        iptablesCommand = enableIPv6 ? path + "ip6tables" : path + "iptables";

        // Below API 16 the bundled binary is run through run_pie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16 this overrides whatever ip_path chose, so the bundled binary is always
            // used there.
            path = ctx.getDir("bin", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            iptablesCommand = path + "run_pie " + path + (enableIPv6 ? "ip6tables" : "iptables");
        }
    }

    /**
     * Prefix each rule with the current iptables command
     * @param src       the rules to prefix
     * @param dst       the list receiving the prefixed rules
     */
    private static void prefixWithBinary(List<String> src, List<String> dst) {
        // Append the iptables path
        for (String rule : src) {
            // For example, "#NOCHK# -N afwall" becomes "#NOCHK# <iptables> -N afwall" and "-F
            // afwall" becomes "<iptables> -F afwall". The marker stays at the front so
            // appendErrorHandling can still find it.
            if (rule.matches("#NOCHK# .*")) {
                // NOCHK will be stripped by the binary as an argument
                dst.add(rule.replaceFirst("^#NOCHK# ", "#NOCHK# " + iptablesCommand + " "));
            } else {
                dst.add(iptablesCommand + " " + rule);
            }
        }
    }

    /**
     * Add iptables error checking to the list of iptables rules
     *
     * @param rules the current list of rules to append iptables checks
     */
    private static void appendErrorHandling(List<String> rules) {
        // Edits the list in place. Checked lines get " || exit" so the first failing command ends
        // the script. "#NOCHK#" lines lose the marker and may fail without stopping it, e.g. when
        // creating a chain that already exists.
        for (int i = 0; i < rules.size(); i++) {
            String rule = rules.get(i);
            if (rule.matches("#NOCHK# .*")) {
                rules.set(i, rule.replaceFirst("^#NOCHK# ", ""));
            } else {
                rules.set(i, rule + " || exit");
            }
        }
    }

    /**
     * Add the reject rule to the specified list
     *
     * @param rules    the rule list to add to
     */
    private static void addRejectRule(List<String> rules, Context ctx) {
        rules.add("-A " + chainName + "-reject" + " -j REJECT");
    }

    /**
     * Add the interface filtering rules to the specified list
     *
     * @param ctx Application context
     * @param rules          the rule list to add to
     */
    private static void addForkChainRules(Context ctx, List<String> rules) {

        // Flushing the fork chains first means each call replaces their jumps instead of adding
        // duplicates. The per-app reject rules live in -wifi-wan and -3g-home, which are not
        // flushed here.
        InterfaceState interfaceState = NetworkInterfaces.getCurrentState(ctx, true);
        // Flush all rules (including LAN/WAN allow)
        for (String suffix : forkChainSuffixes) {
            rules.add("-F " + chainName + suffix);
        }

        // When tethered, postcustom jumps to the tether chains, which buildRules links on to the
        // fork chains. Both paths therefore end at -wifi-wan and -3g-home.
        if (interfaceState.isTethered) {
            rules.add("-A " + chainName + "-wifi-postcustom" + " -j " + chainName + "-wifi-tether");
            rules.add("-A " + chainName + "-3g-postcustom" + " -j " + chainName + "-3g-tether");
        } else {
            rules.add("-A " + chainName + "-wifi-postcustom" + " -j " + chainName + "-wifi-fork");
            rules.add("-A " + chainName + "-3g-postcustom" + " -j " + chainName + "-3g-fork");
        }
        rules.add("-A " + chainName + "-wifi-fork" + " -j " + chainName + "-wifi-wan");
        rules.add("-A " + chainName + "-3g-fork" + " -j " + chainName + "-3g-home");

    }

    /**
     * Prefix the rules with the iptables command and run them, also with ip6tables when IPv6 is enabled
     *
     * @param ctx Application context
     * @param rules the rules to run
     * @param callback runs the commands
     */
    private static void applyRules(Context ctx, List<String> rules, IptablesState callback) {
        List<String> cmds = new ArrayList<String>();

        // iptables rules
        setIptablesBinary(ctx, false);
        prefixWithBinary(rules, cmds);
        // Also rebuild iptables6 rules only if IPv6 is enabled
        if (TrafficPreferences.getInstance().isEnableIPv6()) {
            setIptablesBinary(ctx, true);
            prefixWithBinary(rules, cmds);
        }
        callback.setRetryExitCode(4).executeScript(ctx, cmds);
    }

    /**
     * Same as applyRules, but also runs the rules with ip6tables when leak fixing is enabled
     *
     * @param ctx Application context
     * @param rules the rules to run
     * @param callback runs the commands
     */
    private static void applyPolicyRules(Context ctx, List<String> rules, IptablesState callback) {
        List<String> cmds = new ArrayList<String>();

        setIptablesBinary(ctx, false);
        prefixWithBinary(rules, cmds);
        // ip6tables also runs when fixLeak is set, even with IPv6 off, so a policy reset then
        // reaches both tables.
        if (TrafficPreferences.getInstance().isEnableIPv6() || TrafficPreferences.getInstance().isFixLeak()) {
            setIptablesBinary(ctx, true);
            prefixWithBinary(rules, cmds);
        }
        callback.setRetryExitCode(4).executeScript(ctx, cmds);
    }

    /**
     * Add the fork chain rules, with OUTPUT dropped while they are rebuilt
     *
     * @param ctx Application context
     * @param rules the rule list to add to
     */
    private static void addBlockingRules(Context ctx, List<String> rules) {
        // Outgoing traffic is dropped while the fork chains are empty, so no packet passes between
        // the flush and the new jumps.
        rules.add("-P OUTPUT DROP");

        addForkChainRules(ctx, rules);

        rules.add("-P OUTPUT ACCEPT");
    }

    /**
     * Apply a "stopped" firewall with rootshell command
     *
     * @param ctx for iptable use
     */
    public static void acceptAllPolicies(Context ctx) {
        // iptables rules
        List<String> rules = new ArrayList<String>();

        // Only the default policies change; the afwall chains and the OUTPUT jump stay in place.
        rules.add("-P INPUT ACCEPT");
        rules.add("-P FORWARD ACCEPT");
        rules.add("-P OUTPUT ACCEPT ");
        applyPolicyRules(ctx, rules, new IptablesState());
    }

    /**
     * Rebuild only the fork chain rules
     *
     * @param cxt your current {@link android.content.Context Context}
     * @return always true
     */
    public static boolean applyFastRules(Context cxt, IptablesState callback) {
        // Relinks the fork chains for the current tethering state without rebuilding the other
        // chains or the per-app rules. Always returns true once the commands are handed over.
        Logger.logDebug("NetworkController", "fastApply");
        List<String> rules = new ArrayList<String>();
        List<String> base_rules = new ArrayList<String>();
        // iptables rules
        setIptablesBinary(cxt, false);
        addBlockingRules(cxt, base_rules);
        prefixWithBinary(base_rules, rules);
        // Also rebuild iptables6 rules only if IPv6 is enabled
        if (TrafficPreferences.getInstance().isEnableIPv6()) {
            List<String> rules6 = new ArrayList<String>();
            setIptablesBinary(cxt, true);
            addBlockingRules(cxt, rules6);
            prefixWithBinary(rules6, rules);
        }
        callback.setRetryExitCode(4).executeScript(cxt, rules);
        return true;
    }

    /**
     * Flush all rules and delete all user chains
     * @param p runs the commands
     */
    public static void flushRules(Context ctx, IptablesState p) {
        // -F empties every chain in the table, including the OUTPUT jump to afwall. -X can delete
        // a user chain only once nothing references it, so the order matters.
        List<String> rules = new ArrayList<String>();
        rules.add("-F");
        rules.add("-X");
        applyRules(ctx, rules, p);
    }

    /**
     * Build the full rule set and add it, prefixed with the iptables command, to cmds
     *
     * @return false if ctx is null
     */

    private static boolean buildRules(
            Context ctx,
            List<Integer> wifi_apps,
            List<Integer> mobile_apps,
            boolean logErrors,
            List<String> cmds) {
        // Returns false only for a null ctx, and then adds nothing to cmds.
        if (ctx != null) {
            List<String> rules = new ArrayList<String>();

            rules.add("-P INPUT ACCEPT");
            rules.add("-P FORWARD ACCEPT");
            // OUTPUT stays at DROP until the last rule, so no packet leaves while the chains are
            // half built.
            rules.add("-P OUTPUT DROP");

            // Initalize clean user chains for startup
            for (String suffix : chainSuffixes) {
                // Creation may fail when the chain already exists, hence #NOCHK#. The flush that
                // follows is checked and clears leftovers from an earlier run.
                rules.add("#NOCHK# -N " + chainName + suffix); // Create
                rules.add("-F " + chainName + suffix); // Clean
            }

            // Create the fork chains
            for (String suffix : forkChainSuffixes) {
                rules.add("#NOCHK# -N " + chainName + suffix); // Create
            }
            // Deleting the old jump before inserting one at position 1 keeps repeated applies from
            // stacking jumps. On a first run the delete fails without stopping the script.
            rules.add("#NOCHK# -D OUTPUT -j " + chainName);

            {
                // Insert the jump to the main chain at the top of OUTPUT
                rules.add("-I OUTPUT 1 -j " + chainName);

                // redirect
                rules.add("-A " + chainName + "-3g -j " + chainName + "-3g-postcustom");
                rules.add("-A " + chainName + "-wifi -j " + chainName + "-wifi-postcustom");

            }

            // afwall-reject ends in REJECT, so owner rules that jump there refuse the packet with
            // an error instead of dropping it silently.
            addRejectRule(rules, ctx);

            // Let established connections through when inbound is enabled
            if (TrafficPreferences.getInstance().isEnableInbound()) {
                // This is appended before the interface jumps, so packets of established
                // connections return from afwall before any per-app rule is reached.
                rules.add("-A afwall -m state --state ESTABLISHED -j RETURN");
            }

            addForkChainRules(ctx, rules);

            // Wifi path: afwall, afwall-wifi, -wifi-postcustom, then -wifi-fork or -wifi-tether,
            // then -wifi-wan. Mobile traffic takes the matching route into -3g-home.
            for (String ITF : wifiInterfaces) {
                rules.add("-A " + chainName + " -o " + ITF + " -j " + chainName + "-wifi");
            }

            for (String ITF : mobileInterfaces) {
                rules.add("-A " + chainName + " -o " + ITF + " -j " + chainName + "-3g");
            }

            // Finally, add the tethering rules
            rules.add("-A " + chainName + "-wifi-tether" + " -j " + chainName + "-wifi-fork");
            rules.add("-A " + chainName + "-3g-tether" + " -j " + chainName + "-3g-fork");

            // An empty list adds no owner rules, so no app is rejected on that network.
            if (mobile_apps.size() > 0) {
                addOwnerRejectRules(rules, mobile_apps, chainName + "-3g-home");
            }
            if (wifi_apps.size() > 0) {
                addOwnerRejectRules(rules, wifi_apps, chainName + "-wifi-wan");
            }

            // Restore the OUTPUT policy
            rules.add("-P OUTPUT ACCEPT");
            prefixWithBinary(rules, cmds);
            return true;
        }
        return false;
    }

}
