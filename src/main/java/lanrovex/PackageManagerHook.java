/*
 * Drives background dex optimization for a package through the system package manager service.
 * start2 installs a progress listener, closes loadLatch and starts a progress thread, then
 * compileAsync starts a worker and blocks on the latch. The worker reads the IPackageManager
 * object and its binder from the ApplicationPackageManager by reflection, reports a dex load
 * through notifyDexLoad, then sends "compile" and "reconcile-secondary-dex-files" shell commands
 * over SHELL_COMMAND_TRANSACTION. When the latch opens or times out, finished is set under lock
 * and the listener receives 100. hookPackageManager must run before any shell command, or pmBinder
 * is null and the command is dropped by the catch.
 */
package lanrovex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PackageManagerHook {

    /**
     * Created once by getInstance; volatile so the double-checked lock publishes a fully built
     * object to other threads.
     */
    public static volatile PackageManagerHook instance;

    public Context context;
    public int userId;
    public Object packageManager;
    /**
     * Starts closed; waitForOdex opens it after its compile attempts, which releases the block in
     * compileAsync.
     */
    public ConditionVariable loadLatch = new ConditionVariable(false);
    /**
     * Guards the finished check and every listener call, so the progress thread cannot report
     * after the final 100.
     */
    public Object lock = new Object();
    /**
     * start2 replaces it with a fresh instance for each run; the progress thread keeps the
     * instance that was current when it started.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);
    public com.dralerio.helper.e listener;
    public IBinder pmBinder;

    public static final List<String> skipPackages = new ArrayList<>();

    static {
        skipPackages.add("com.tencent.mm");
    }

    public PackageManagerHook(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Lazy double-checked creation; once an instance exists, the context and userId of later calls
     * are ignored.
     */
    public static PackageManagerHook getInstance(Context context, int userId) {
        if (instance == null) {
            synchronized (PackageManagerHook.class) {
                if (instance == null) {
                    instance = new PackageManagerHook(context, userId);
                }
            }
        }
        return instance;
    }

    /**
     * 通过反射获取 IPackageManager 及其 Binder
     */
    private void hookPackageManager() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        if (context == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        // Reads the private mPM field of the ApplicationPackageManager returned by
        // context.getPackageManager(); k.a receives the declaring class, the instance and the
        // field name.
        packageManager = com.dralerio.helper.k.a(Class.forName("android.app.ApplicationPackageManager"), pm, "mPM");

        // pmBinder is left unchanged if the value is not an IInterface or has no binder, so shell
        // commands keep the previous binder or null.
        if (packageManager instanceof IInterface) {
            IBinder binder = ((IInterface) packageManager).asBinder();
            if (binder != null) {
                pmBinder = binder;
            }
        }
    }

    /**
     * 编译 secondary dex，并检查 odex 文件是否生成
     */
    private void waitForOdex(String target, String packageName, String odexPath) {
        // The directory is whatever e.f returns for this context, userId and packageName; the
        // expected odex file sits directly inside it.
        File dest = new File(com.dralerio.droidplugin.core.e.f(context, userId, packageName));
        // Every ".apk" in the file name becomes ".odex", e.g. "base.apk" -> "base.odex".
        String odexName = new File(odexPath).getName().replace(".apk", ".odex");
        File file = new File(dest + "/" + odexName);

        // At most two compile attempts; the loop stops early once the odex file exists.
        for (int i = 1; i <= 2; i++) {
            executeShellCommand(buildCompileArgs(target));

            if (file.exists()) {
                loadLatch.open();
                break;
            }
        }

        // Reached whether or not the file appeared, so the blocked caller is released in both
        // cases.
        loadLatch.open();
    }

    /**
     * 调用 reconcile-secondary-dex-files
     */
    private void reconcileDexFiles() {
        executeShellCommand(buildReconcileArgs());
    }

    /**
     * 以 List 形式调用 notifyDexLoad
     */
    private void notifyDexLoadList(String packageName, String path, String instLabel) {
        // A null argument, or packageManager not yet hooked, turns the call into a no-op.
        if (packageManager == null || packageName == null || path == null || instLabel == null) {
            return;
        }

        // Older notifyDexLoad(String, List, List, String) overload: one class loader name paired
        // with the single dex path.
        List<String> pathList = Collections.singletonList(path);
        List<String> classes = Collections.singletonList("dalvik.system.DexClassLoader");

        com.dralerio.helper.k.a("android.content.pm.IPackageManager",
                packageManager,
                "notifyDexLoad",
                new Class[]{String.class, List.class, List.class, String.class},
                packageName, classes, pathList, instLabel);
    }

    /**
     * 以 Map 形式调用 notifyDexLoad
     */
    private void notifyDexLoadMap(String packageName, String path, String instLabel) {
        if (packageManager == null || packageName == null || path == null || instLabel == null) {
            return;
        }

        // Newer overload takes a map from dex path to a class loader context string; the single
        // path maps to the fixed string shown.
        Map<String, String> pathMap = Collections.singletonMap(path, "PCL[]");
        com.dralerio.helper.k.a("android.content.pm.IPackageManager",
                packageManager,
                "notifyDexLoad",
                new Class[]{String.class, Map.class, String.class},
                packageName, pathMap, instLabel);
    }

    /**
     * Android SDK version >= 30 使用 Map 形式，否则使用 List 形式
     */
    private void notifyDexLoadBySdk(String packageName, String path, String instLabel) {
        // SDK 30 and above use the map form; lower levels use the list form.
        if (Build.VERSION.SDK_INT >= 30) {
            notifyDexLoadMap(packageName, path, instLabel);
        } else {
            notifyDexLoadList(packageName, path, instLabel);
        }
    }

    /**
     * 通知系统 dex 已加载
     */
    private void compileDexFiles(String packageName, String path) {
        // packageName only gates the call; the package reported is the host's own context package,
        // and the instruction set comes from the runtime.
        if (packageName == null || context == null) {
            return;
        }
        notifyDexLoadBySdk(context.getPackageName(), path, getInstructionSet());
    }

    /**
     * 启动进度线程
     */
    private void startProgressThread() {
        // Without a listener no thread starts, and compileAsync also skips its final report.
        if (listener == null) {
            return;
        }

        // Capturing the current flag means a later start2, which swaps in a new AtomicBoolean,
        // does not stop this thread; it ends only when its own flag is set.
        final AtomicBoolean done = finished;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    // Progress grows by 4 each second: 4, 8, ..., 100 on the 25th tick; later
                    // values such as 104 are clamped to 100 until done.
                    i += 4;
                    synchronized (lock) {
                        if (done.get()) {
                            break;
                        } else {
                            if (i > 100) {
                                i = 100;
                            }
                            listener.a(i);
                        }
                    }
                    // Interrupts are swallowed; the loop exits only through the done flag.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }).start();
    }

    private String getInstructionSet() {
        // Returned unchanged if VMRuntime or its getCurrentInstructionSet method cannot be reached
        // by reflection.
        String instructionSet = "arm64";
        try {
            Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
            instructionSet = (String) ReflectUtils.invokeStaticMethod(clazz, "getCurrentInstructionSet", new Object[0]);
        } catch (Throwable ignored) {
        }
        return instructionSet;
    }

    /**
     * 异步编译优化
     */
    public void start2(final String packageName, final String odexPath, final com.dralerio.helper.e listener) {
        // The listener and a fresh finished flag must be set before the thread starts so it reads
        // them; closing the latch makes this run's block wait.
        this.listener = listener;
        finished = new AtomicBoolean(false);
        loadLatch.close();
        startProgressThread();
        // Runs on the calling thread and returns only after the latch opens or the timeout passes.
        compileAsync(packageName, odexPath);
    }

    /**
     * 编译
     */
    public void compileAsync(final String packageName, final String apkPath) {
        // Step order matters: hook first so packageManager and pmBinder exist, then notify, then
        // compile, then reconcile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hookPackageManager();
                    compileDexFiles(packageName, apkPath);

                    // Compiler filter is "interpret-only" up to SDK 25 and "quicken" above it.
                    String odexFlag = "interpret-only";
                    if (Build.VERSION.SDK_INT > 25) {
                        odexFlag = "quicken";
                    }

                    waitForOdex(odexFlag, packageName, apkPath);
                    // waitForOdex has already opened the latch, so the caller may be released
                    // while reconcile is still running.
                    reconcileIfNeeded(packageName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Blocks the caller up to 100000 ms (100 s). If hookPackageManager throws, waitForOdex
        // never runs and the full timeout elapses. Nothing here closes the latch again; start2
        // closes it before each run, so only direct later calls on the singleton return at once.
        loadLatch.block(100000);

        // Setting finished under lock stops the progress thread before its next report; the
        // listener gets 100 here exactly once per call.
        if (listener != null) {
            synchronized (lock) {
                finished.set(true);
                listener.a(100L);
            }
        }
    }

    /**
     * Reconcile runs only when both a package name and a context are present.
     */
    private void reconcileIfNeeded(String packageName) {
        if (packageName != null && context != null) {
            reconcileDexFiles();
        }
    }

    /**
     * 创建 shell 命令参数
     */
    private String[] buildCompileArgs(String flag) {
        // compile with the given filter, forced (-f), for secondary dex of the host's own package;
        // an empty name is used if context is null.
        return copyArgs(new String[]{"compile", "-m", flag, "-f", "--secondary-dex",
                context == null ? "" : context.getPackageName()});
    }

    private String[] buildReconcileArgs() {
        return copyArgs(new String[]{"reconcile-secondary-dex-files",
                context == null ? "" : context.getPackageName()});
    }

    /**
     * Copies element by element into a new array of the same length.
     */
    private String[] copyArgs(String[] source) {
        String[] dest = new String[source.length];
        for (int i = 0; i < source.length; i++) {
            dest[i] = source[i];
        }
        return dest;
    }

    /**
     * 执行 shell 命令
     */
    private void executeShellCommand(String[] args) {
        // Writes the stdin, stdout and stderr descriptors, the argument array, a null callback
        // binder and a ResultReceiver, in that order.
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        in.writeFileDescriptor(FileDescriptor.in);
        in.writeFileDescriptor(FileDescriptor.out);
        in.writeFileDescriptor(FileDescriptor.err);
        in.writeStringArray(args);
        in.writeStrongBinder(null);
        new ResultReceiver(null).writeToParcel(in, 0);
        try {
            Class<?> iBinderClass = Class.forName("android.os.IBinder");
            // The transaction code is read reflectively from the SHELL_COMMAND_TRANSACTION
            // constant on IBinder.
            int transactionCode = (Integer) com.dralerio.helper.k.a(iBinderClass,
                    pmBinder, "SHELL_COMMAND_TRANSACTION");
            pmBinder.transact(transactionCode, in, out, 0);
            // Every failure, including a null pmBinder or a remote exception, is swallowed, and
            // the reply is not otherwise checked.
            out.readException();
        } catch (Throwable ignored) {
        }

        // Reached on every path because the try catches Throwable, so both parcels are always
        // recycled.
        in.recycle();
        out.recycle();
    }
}
