/*
 * Singleton bridge to the platform's non-public AppOpsManager API, reached through reflection.
 * Static setup reads op codes and op names from the app-ops service on API 18 and up; debug builds
 * also read the mode and none constants and log everything. Package-name calls look up the uid
 * with PackageManager and then call checkOpNoThrow, setMode or getPackagesForOps reflectively, and
 * package lists are copied field by field into local PackageOps and OpEntry objects. Labels and
 * descriptions come from three parallel resource arrays matched on op name. Failures print a stack
 * trace and yield -1, null or no change instead of throwing.
 */
package com.brilanor.appmaster.module.permission.model;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.brilanor.appmaster.BuildConfig;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsManager extends AbstractPermissionsManager{
    /**
     * What checkOpRaw returns when its reflective call fails; it stays -1 unless a debug build
     * reads OP_NONE.
     */
    private static int noneOp = -1;
    /**
     * Integer values that ReflectUtils collects from the service's fields for the prefix "OP_";
     * null below API 18.
     */
    public static Integer[] opCodes;
    /**
     * The service's sOpNames array, whose index getOpCode, getLabel and getDescription treat as
     * the op code; null below API 18.
     */
    public static String[] opNames;
    /**
     * Read only in debug builds, and used only for logging.
     */
    private static String[] opPerms;
    /**
     * Parallel with descriptionResIds and nameResIds: position i in all three belongs to the same
     * op. The lookups find i in nameResIds and read the other array at i, so the three arrays must
     * keep the same length and order.
     */
    private static int[] labelResIds = new int[]{
            R.string.per_1,
            R.string.per_4,
            R.string.per_6,
            R.string.per_11,
            R.string.per_14,
            R.string.per_16,
            R.string.per_19,
            R.string.per_24,
            R.string.per_25,
            R.string.per_26,
            R.string.per_27,
            R.string.per_28,
            R.string.per_43,
            R.string.per_47,
            R.string.per_51,
            R.string.per_55,
            R.string.per_59,
            R.string.per_61,
    };
    private static int[] descriptionResIds = new int[]{
            R.string.per_1_des,
            R.string.per_4_des,
            R.string.per_6_des,
            R.string.per_11_des,
            R.string.per_14_des,
            R.string.per_16_des,
            R.string.per_19_des,
            R.string.per_24_des,
            R.string.per_25_des,
            R.string.per_26_des,
            R.string.per_27_des,
            R.string.per_28_des,
            R.string.per_43_des,
            R.string.per_47_des,
            R.string.per_51_des,
            R.string.per_55_des,
            R.string.per_59_des,
            R.string.per_61_des,
    };
    private static int[] nameResIds = new int[]{
            R.string.per_1_name,
            R.string.per_4_name,
            R.string.per_6_name,
            R.string.per_11_name,
            R.string.per_14_name,
            R.string.per_16_name,
            R.string.per_19_name,
            R.string.per_24_name,
            R.string.per_25_name,
            R.string.per_26_name,
            R.string.per_27_name,
            R.string.per_28_name,
            R.string.per_43_name,
            R.string.per_47_name,
            R.string.per_51_name,
            R.string.per_55_name,
            R.string.per_59_name,
            R.string.per_61_name,
    };

    /**
     * Built on the first getInstance call, through class-initialization rules, using the
     * application context.
     */
    private static class Holder{
        private static PermissionsManager INSTANCE = new PermissionsManager(CcmtApplication.getContext());
    }

    static{
        // Runs once when the class is first used; below API 18 opCodes and opNames stay null and
        // the mode values keep their defaults.
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Kept as Object because every value below is read reflectively from the service
            // instance's fields.
            Object mService = CcmtApplication.getContext().getSystemService(Context.APP_OPS_SERVICE);
            opCodes = ReflectUtils.obtainFieldIntValues(mService, "OP_");
            opNames = (String[]) ReflectUtils.obtainFieldValue(mService, "sOpNames");
            // Release builds skip this block, so noneOp stays -1, the modes stay 0 to 4 and
            // opPerms stays null.
            if(BuildConfig.DEBUG){
                Object value = ReflectUtils.obtainFieldValue(mService, "OP_NONE");
                // A constant that cannot be read becomes -1 rather than failing class setup.
                noneOp = value == null ? -1 : ((Integer)value).intValue();
                value = ReflectUtils.obtainFieldValue(mService, "MODE_ALLOWED");
                modeAllowed = value == null ? -1 : ((Integer)value).intValue();
                value = ReflectUtils.obtainFieldValue(mService, "MODE_IGNORED");
                modeIgnored = value == null ? -1 : ((Integer)value).intValue();
                value = ReflectUtils.obtainFieldValue(mService, "MODE_ERRORED");
                modeErrored = value == null ? -1 : ((Integer)value).intValue();
                value = ReflectUtils.obtainFieldValue(mService, "MODE_DEFAULT");
                modeDefault = value == null ? -1 : ((Integer)value).intValue();
                value = ReflectUtils.obtainFieldValue(mService, "MODE_ASK");
                modeAsk = value == null ? -1 : ((Integer)value).intValue();
                opPerms = (String[]) ReflectUtils.obtainFieldValue(mService, "sOpPerms");
                // Sorts opCodes ascending in place, so its order in debug builds can differ from
                // the order ReflectUtils returned.
                Arrays.sort(opCodes);
                Logger.log("OP_NONE -> " + noneOp);
                Logger.log("MODE_ALLOWED -> " + modeAllowed);
                Logger.log("MODE_IGNORED -> " + modeIgnored);
                Logger.log("MODE_ERRORED -> " + modeErrored);
                Logger.log("MODE_DEFAULT -> " + modeDefault);
                Logger.log("MODE_ASK -> " + modeAsk);
                Logger.log("sOpCode.length -> " + opCodes.length);
                Logger.log("Arrays.toString(sOpCode) -> " + Arrays.toString(opCodes));
                Logger.log("sOpNames.length -> " + (opNames == null ? -1 : opNames.length));
                Logger.log("Arrays.toString(sOpNames) -> " + Arrays.toString(opNames));
                Logger.log("sOpPerms.length -> " + (opPerms == null ? -1 : opPerms.length));
                Logger.log("Arrays.toString(sOpPerms) -> " + Arrays.toString(opPerms));
            }
        }
    }

    /**
     * Private: the only instance is Holder.INSTANCE.
     */
    private PermissionsManager(Context context) {
        super(context);
    }

    /**
     * Returns the code, the index of the matching name, or -1 when the name is unknown or names
     * were never loaded.
     */
    public static int getOpCode(String opName){
        // Linear scan where the first match wins: with opNames ["a", "b", "c"], "c" gives 2.
        if(opNames != null){
            for(int i=0; i<opNames.length; i++){
                if(opNames[i].equals(opName)){
                    return i;
                }
            }
        }
        return -1;
    }

    public static PermissionsManager getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Copies every non-static field by name into the destination, skipping the fields the local
     * class lacks (the platform's differ by API level); returns null if a field cannot be set,
     * leaving a partly filled destination.
     */
    private Object copyFields(Object origin, Object destination){
        try {
            Class originClass = origin.getClass();
            Class destinationClass = destination.getClass();
            // Only fields declared on the origin's own class are copied, not inherited ones.
            Field[] fields = originClass.getDeclaredFields();
            for(Field field : fields){
                if(!Modifier.isStatic(field.getModifiers())){
                    // Needed because the fields being read may not be public.
                    field.setAccessible(true);
                    Field destinationField;
                    try {
                        destinationField = destinationClass.getDeclaredField(field.getName());
                    } catch (NoSuchFieldException e) {
                        continue;
                    }
                    destinationField.setAccessible(true);
                    // Null values are skipped, so the destination keeps its default for them.
                    Object value = field.get(origin);
                    if(value != null){
                        //此处使用hack
                        if(destinationClass == AbstractPermissionsManager.PackageOps.class && value instanceof List){
                            // On a PackageOps, a list field holds platform op entries, which are
                            // replaced by local OpEntry copies before being stored.
                            value = toOpEntries((List) value);
                        }
                        // toOpEntries returns null for an empty list, so mEntries is then left
                        // null.
                        if(value != null) {
                            destinationField.set(destination, value);
                        }
                    }
                }
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            destination = null;
        }
        return destination;
    }

    /**
     * The index is a position in opNames, that is, an op code; for example, index 5 with opNames
     * of length 3 gives "".
     */
    public static String getLabel(int index){
        String label = "";
        // Out-of-range indexes or no name table (sOpNames is gone from newer platforms) give an
        // empty string; a name with no matching resource gives null.
        if(opNames != null && index >= 0 && index < opNames.length){
            label = getLabelByName(opNames[index]);
        }
        return label;
    }

    /**
     * Returns null for a null or empty input; otherwise it returns one new PackageOps per platform
     * object, in input order.
     */
    private List<PackageOps> toPackageOps(List<?> multi){
        List<PackageOps> ops = null;
        if(multi != null){
            int size = multi.size();
            if(size != 0){
                ops = new ArrayList<>();
                for(int i=0; i<size; i++){
                    Object o = multi.get(i);
                    PackageOps destination = new PackageOps();
                    copyFields(o, destination);
                    ops.add(destination);
                }
                if(ops.size() == 0){
                    ops = null;
                }
            }
        }
        return ops;
    }

    /**
     * A negative index gives ""; a name with no matching resource gives null.
     */
    public static String getDescription(int index){
        String description = "";
        if(index >= 0){
            description = getDescriptionByName(opNames[index]);
        }
        return description;
    }

    /**
     * Loads every name resource and compares it with the op name; a match at position 2 returns
     * the text of labelResIds[2]. Each call reads the resources again, with up to one lookup per
     * entry.
     */
    private static String getLabelByName(String name){
        Resources resources = CcmtApplication.getContext().getResources();
        String label = null;
        for (int i=0; i<nameResIds.length; i++){
            String perName = resources.getString(nameResIds[i]);
            if(perName.equals(name)){
                label = resources.getString(labelResIds[i]);
                break;
            }
        }
        return label;
    }

    /**
     * Null for a null or empty list; otherwise one OpEntry copy per platform entry, in order.
     */
    private List<OpEntry> toOpEntries(List<?> multi){
        List<OpEntry> entries = null;
        if(multi != null){
            int size = multi.size();
            if(size != 0){
                entries = new ArrayList<>();
                for(int i=0; i<size; i++){
                    Object o = multi.get(i);
                    OpEntry destination = new OpEntry();
                    copyFields(o, destination);
                    entries.add(destination);
                }
            }
        }
        return entries;
    }

    /**
     * Loops up to descriptionResIds.length while reading nameResIds, which relies on the arrays
     * being the same length.
     */
    private static String getDescriptionByName(String name){
        Resources resources = CcmtApplication.getContext().getResources();
        String description = null;
        for (int i=0; i<descriptionResIds.length; i++){
            String perName = resources.getString(nameResIds[i]);
            if(perName.equals(name)){
                description = resources.getString(descriptionResIds[i]);
                break;
            }
        }
        return description;
    }

    /**
     * Calls checkOpNoThrow(op, uid, packageName) on the service through reflection; any reflective
     * failure returns noneOp.
     */
    public int checkOpRaw(int op, int uid, String packageName){
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> useClass;
        int mode = noneOp;
        try {
            useClass = mAppOpsManager.getClass();
            Method checkOpNoThrowMethod = useClass.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            // The boxed result is unboxed into the mode.
            mode = (Integer) checkOpNoThrowMethod.invoke(mAppOpsManager, op, uid, packageName);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public int checkOp(int op, String packageName) {
        // Stays -1 when the package is not installed.
        int mode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            // checkOpNoThrow needs the uid as well as the name, so it is resolved from the
            // installed application.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            mode = checkOpRaw(op, applicationInfo.uid, applicationInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }

    @Override
    public List<PackageOps> getPackagesForOps(int[] ops){
        // Returns null when the reflective call fails, and also when it lists no packages, because
        // toPackageOps gives null for an empty list.
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> useClass;
        List<?> data;
        List<PackageOps> packageOpses = null;
        try {
            useClass = mAppOpsManager.getClass();
            Method getPackagesForOpsMethod = useClass.getDeclaredMethod("getPackagesForOps", int[].class);
            getPackagesForOpsMethod.setAccessible(true);
            // The int[] is wrapped in an Object[] so that invoke passes it as the single argument.
            data = (List<?>) getPackagesForOpsMethod.invoke(mAppOpsManager, new Object[]{ops});
            packageOpses = toPackageOps(data);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return packageOpses;
    }

    /**
     * Calls setMode(op, uid, packageName, mode) reflectively; a failure is only printed, so the
     * caller cannot tell whether the mode changed.
     */
    public void setOpMode(int op, int uid, String packageName, int mode){
        AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> useClass;
        try {
            useClass = mAppOpsManager.getClass();
            Method setModeMethod = useClass.getDeclaredMethod("setMode", int.class, int.class, String.class, int.class);
            setModeMethod.setAccessible(true);
            setModeMethod.invoke(mAppOpsManager, op, uid, packageName, mode);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMode(int op, String packageName, int mode) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            setOpMode(op, applicationInfo.uid, applicationInfo.packageName, mode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked exceptions that carry only a message; their constructors are package-private, so
     * only this package can create them.
     */
    public static class NoOtherPermissionException extends Exception{
        NoOtherPermissionException(String msg){
            super(msg);
        }
    }

    public static class NoMainPermissionException extends Exception{
        NoMainPermissionException(String msg){
            super(msg);
        }
    }

    public static class NoLoadCorrectException extends Exception{
        NoLoadCorrectException(String msg){
            super(msg);
        }
    }
}
