/*
 * Tracks plugin activities in virtual tasks and works out the launch flags to use for them. Each
 * TaskStack keeps its ActivityNodes with the newest at index 0, and stacks puts the most recently
 * created TaskStack first. A launch goes through resolveLaunchFlags or tryUpdateMatchStack. These
 * record a PairTask keyed by the launched component and, for result requests, a PendingTask;
 * resolveLaunchFlags also sets lastRequest. addNodeToStack then consumes the PairTask, places the
 * node, turns the PendingTask into a TokenRecord and clears lastRequest. removeNodeFromStack and
 * removeNodesByPid undo this when activities or processes die, and attachRunningTaskInfo rewrites
 * system task info with the tracked component names.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.IDockerClient;
import com.dralerio.helper.Log;

import app.core.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * 栈：主要维护了一个 TaskStack 的列表，也就是说，有多个任务栈，每时每刻只有一个任务栈是当前显示的可见栈
 * 任务栈： 维护了ActivityNode的列表，同时也声明了这个任务栈的特征（关联的包名信息）
 * 任务栈节点：每个TaskStack维护了一个ActivityNode的列表，ActivityNode是关联代理插件中的Activity与真实apk的Activity的关系，
 *
 */
public class ActivityStack {
    /**
     * Virtual tasks, newest created first because addNodeToStack pushes at the head; every
     * findStack method scans in this order, so the first match wins.
     */
    public final LinkedList<TaskStack> stacks;
    public final Context context;
    public final PluginRegistry pluginRegistry;
    /**
     * Maps a launched activity's token to the record of the activity that asked it for a result;
     * filled by bindPendingTask and cleared by removeToken.
     */
    public final Map<IBinder, TokenRecord> tokenRecords;
    /**
     * Result requests waiting for their activity to be created; bindPendingTask matches them by
     * component name and consumes only the first match.
     */
    public final List<PendingTask> pendingTasks;
    /**
     * Calling token and intent per launched component, keeping only the first entry until
     * addNodeToStack pops it; whether an entry exists decides if the new node may join an existing
     * task.
     */
    public final Map<ComponentName, PairTask> pairTasks;
    //启动过程中的临时数据，当前启动请求的临时动态数据
    public ActivityPair lastRequest;//当前的Intent请求
    /**
     * Set by setPreventForwardResult; lets dealForwardRelation still forward a result when the
     * caller's own requester can no longer be found in any stack.
     */
    public PreventForwardRecord preventForward;
    /**
     * The task that received the most recently added node; findStackByToken and findTargetStack
     * look here first.
     */
    public TaskStack currentStack;
    public final int userId;//用户id

    public ActivityStack(PluginRegistry pluginRegistry,Context context, int userId) {
        stacks = new LinkedList<TaskStack>();
        tokenRecords = new HashMap<IBinder, TokenRecord>(1);
        pendingTasks = new ArrayList<PendingTask>(1);
        pairTasks = new HashMap<ComponentName, PairTask>(1);
        this.context = context;
        this.pluginRegistry = pluginRegistry;
        this.userId = userId;
    }

    /**
     * 移除 token 对应的记录
     * @param token
     */
    private void removeToken(IBinder token) {
        if (tokenRecords.containsKey(token)) {
            tokenRecords.remove(token);
        }
        // Clears preventForward when the requester binder stored in its record is this token.
        if (preventForward != null && preventForward.record.binder == token) {
            preventForward = null;
        }
    }

    /**
     * Checks currentStack first as the likely hit, then scans every stack, currentStack included
     * again. Tokens are compared by identity, and null is returned when no node holds the token.
     */
    private TaskStack findStackByToken(IBinder token) {
        if (currentStack != null && currentStack.getNodeCount() > 0) {
            final int count = currentStack.getNodeCount();
            for (int i = 0; i < count; i++) {
                ActivityNode node = currentStack.getNode(i);
                if (node.getToken() == token) {
                    return currentStack;
                }
            }
        }
        final int size = stacks.size();
        if (size == 0) {
            return null;
        } else {
            for (int i = 0; i < size; i++) {
                TaskStack stack = stacks.get(i);
                final int count = stack.getNodeCount();
                for (int j = 0; j < count; j++) {
                    ActivityNode node = stack.getNode(j);
                    if (node.token == token) {
                        return stack;
                    }
                }
            }
            return null;
        }
    }

    public int getCurrentTaskId() {
        // -1 until addNodeToStack has set a current task.
        return currentStack != null ? currentStack.taskId : -1;
    }

    public String getCurrentPackageName() {
        // Package of the current task's base activity, which removeNode re-derives when the base
        // node is removed.
        return currentStack != null ? currentStack.baseActivity.getPackageName() : null;
    }

    public TokenRecord getTokenRecord(IBinder token) {
        return tokenRecords.get(token);
    }

    public void setPreventForwardResult(IBinder token) {
        TokenRecord tokenRecord = getTokenRecord(token);
        // Only a token that already has a TokenRecord, meaning it was started for a result, can be
        // marked; otherwise the call just logs.
        if (tokenRecord != null) {
            preventForward = new PreventForwardRecord(tokenRecord, token);
        } else {
            Log.w("ActivityStack", "setPreventForwardResult fail");
        }
    }

    /**
     * Walks the token's task from the top. Nodes above the token are skipped because
     * curTaskAffinity is still null there. From the token downward, every node whose target
     * affinity equals the token's gets a getStatus call in its plugin process. Returns false if
     * the token is in no stack or a remote call throws, true otherwise; nothing is removed here.
     */
    public boolean clearAffinityTasks(IBinder token) {
        TaskStack taskStack = findStackByToken(token);
        if (taskStack == null) {
            return false;
        }
        String curTaskAffinity = null;
        for (int i = 0; i < taskStack.getNodeCount(); i++) {
            ActivityNode activityNode = taskStack.getNode(i);
            if (activityNode.token == token) {
                curTaskAffinity = activityNode.targetAffinity;
            }
            if (curTaskAffinity != null && ActivityNode.extractTargetInfo(activityNode).taskAffinity.equals(curTaskAffinity)) {
                PluginRegistry.PluginRecord record = pluginRegistry.getRecordByPid(activityNode.pid);
                if (record != null) {
                    IDockerClient client = IDockerClient.Stub.asInterface(record.getBinder());
                    if (client != null) {
                        try {
                            client.getStatus(activityNode.token);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    //因为存在异步构造和切换，停止，销毁，复用等操作，所以activitystack里面的节点和真实激活状态是有时间差的，这里要修正
    private boolean clearTopIncludingSelf(TaskStack taskStack, ActivityInfo activityInfo) {
        // Finds the first node from the top whose target name matches, ignoring case, then checks
        // that node and every node above it. Nodes whose process has no plugin record, or whose
        // getStatus call throws, are removed. Example: nodes [C,B,A] with target B give position
        // 1, so C and B are checked and A is untouched.
        int targeTaskNodePosition = -1;
        for (int i = 0; i < taskStack.getNodeCount(); i++) {
            ActivityNode activityNode = taskStack.getNode(i);
            if (activityNode.getTargetInfo().name.equalsIgnoreCase(activityInfo.name)) {
                targeTaskNodePosition = i;
                break;
            }
        }
        boolean isCleanTop = false;
        if (targeTaskNodePosition != -1) {
            List<ActivityNode> clearNodes = new ArrayList<ActivityNode>();
            for (int i = 0; i <= targeTaskNodePosition; i++) {
                ActivityNode activityNode = taskStack.getNode(i);
                PluginRegistry.PluginRecord record = pluginRegistry.getRecordByPid(activityNode.pid);
                if (record == null) {
                    clearNodes.add(activityNode);
                    continue;
                }
                IDockerClient client = IDockerClient.Stub.asInterface(record.getBinder());
                try {
                    client.getStatus(activityNode.token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    clearNodes.add(activityNode);
                }
                // Set for any node that has a plugin record, even when its remote call failed.
                isCleanTop = true;
            }
            // Removal waits until the scan ends because removeNode shifts the indices the loop
            // still reads.
            if (clearNodes.size() > 0) {
                for (ActivityNode clearNode : clearNodes) {
                    taskStack.removeNode(clearNode.token);
                }
            }
        }
        Log.i("ActivityStack", "clearActivityIncludeSelf  activityInfo.launchMode=%s   isCleanTop=%s", activityInfo.launchMode, isCleanTop);
        return isCleanTop;
    }

    private void addPendingTask(IBinder token, ComponentName cn, int requestCode) {
        pendingTasks.add(new PendingTask(token, cn, requestCode));
    }

    /**
     * Follows the token's TokenRecord to the requester binder and returns the target info of the
     * node holding that binder, i.e. the activity that asked this one for a result. Returns null
     * when either lookup fails.
     */
    public ActivityInfo getActivityInfo(IBinder token) {
        TokenRecord tokenRecord = tokenRecords.get(token);
        if (tokenRecord == null) {
            return null;
        }
        IBinder activityToken = tokenRecord.binder;
        if (activityToken == null) {
            return null;
        }

        int size = stacks.size();
        for (int i = 0; i < size; i++) {
            LinkedList<ActivityNode> nodes = TaskStack.getNodes(stacks.get(i));
            for (ActivityNode node : nodes) {
                if (activityToken == node.token) {
                    return ActivityNode.extractTargetInfo(node);
                }
            }

        }
        return null;
    }

    /**
     * Turns the first pending request for this component into a TokenRecord for the new activity's
     * token, keeping the requester binder and the stored value. The remove inside the for-each is
     * followed at once by break, so the iterator never advances after the list changes.
     */
    private void bindPendingTask(IBinder token, ComponentName cn) {
        if (pendingTasks.size() == 0) {
            return;
        }
        for (PendingTask pendingTask : pendingTasks) {
            if (pendingTask.componentName.equals(cn)) {
                tokenRecords.put(token, new TokenRecord(pendingTask.binder, pendingTask.requestCode));
                pendingTasks.remove(pendingTask);
                break;
            }
        }
    }

    //当stack的真实激活标准是single singleInstance时，他的包名一定是匹配的
    private boolean isSameSingleInstance(TaskStack stack, ActivityInfo activityInfo) {
        // A singleInstance activity only matches a task whose base package equals its own,
        // ignoring case; every other launch mode matches any task.
        if (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            return stack.baseActivity.getPackageName().equalsIgnoreCase(activityInfo.packageName);
        } else {
            return true;
        }
    }

    /**
     * Same lookup as getActivityInfo, but returns the requester's component. dealForwardRelation
     * relies on a non-null result implying that a TokenRecord exists for the token.
     */
    public ComponentName getComponentName(IBinder token) {
        TokenRecord tokenRecord = tokenRecords.get(token);
        if (tokenRecord == null) {
            return null;
        }
        IBinder activityToken = tokenRecord.binder;
        if (activityToken == null) {
            return null;
        }

        int size = stacks.size();
        for (int i = 0; i < size; i++) {
            LinkedList<ActivityNode> nodes = TaskStack.getNodes(stacks.get(i));
            for (ActivityNode node : nodes) {
                if (activityToken == node.token) {
                    return new ComponentName(ActivityNode.extractTargetInfo(node).packageName, ActivityNode.extractTargetInfo(node).name);
                }
            }

        }
        return null;
    }

    /**
     * Checks only the nodes above the first name match, calling getStatus on each in its plugin
     * process, and reports true if any call succeeded; unlike clearTopIncludingSelf it removes
     * nothing. Example: with nodes [C,B,A], target B checks only C; target C is at index 0, so the
     * loop is empty and the result is false, a case tryUpdateMatchStack covers with
     * isTopActivityMatch.
     */
    private boolean clearActivity(TaskStack taskStack, ActivityInfo activityInfo) {
        int targeTaskNodePosition = -1;
        for (int i = 0; i < taskStack.getNodeCount(); i++) {
            ActivityNode activityNode = taskStack.getNode(i);
            if (activityNode.getTargetInfo().name.equalsIgnoreCase(activityInfo.name)) {
                targeTaskNodePosition = i;
                break;
            }
        }
        boolean isCleanTop = false;
        if (targeTaskNodePosition != -1) {
            for (int i = 0; i < targeTaskNodePosition; i++) {
                ActivityNode activityNode = taskStack.getNode(i);
                PluginRegistry.PluginRecord record = pluginRegistry.getRecordByPid(activityNode.pid);
                if (record != null) {
                    IDockerClient client = IDockerClient.Stub.asInterface(record.getBinder());
                    if (client != null) {
                        try {
                            client.getStatus(activityNode.token);
                            isCleanTop = true;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.i("ActivityStack", "clearActivity  activityInfo.launchMode=%s   isCleanTop=%s", activityInfo.launchMode, isCleanTop);
        return isCleanTop;
    }

    /**
     * Records the request for attachRunningTaskInfo, stores the pair under the target component so
     * addNodeToStack can find it, and registers any result forwarding. It returns only the flags
     * copied by mergeIntentFlags; no task matching happens here.
     */
    public synchronized int resolveLaunchFlags(ActivityInfo sourceInfo, Intent targetIntentFilter, ActivityInfo targetInfo, IBinder callingActivityToken, int requestCode) {
        lastRequest = new ActivityPair(sourceInfo, targetInfo);
        addLastPairTask(callingActivityToken, targetIntentFilter, targetInfo);
        dealForwardRelation(requestCode, callingActivityToken, targetIntentFilter, targetInfo);
        int result_flags = 0;
        result_flags = mergeIntentFlags(targetIntentFilter, result_flags);
        return result_flags;
    }

    /**
     * Compares each task's rootAffinity, the target affinity of its base node, with info's
     * taskAffinity, ignoring case; the intent argument is not read.
     */
    private TaskStack findStackByAffinity(Intent intent, ActivityInfo info) {
        final int size = stacks.size();
        for (int j = 0; j < size; j++) {
            TaskStack stack = stacks.get(j);
            String rootAffinity = stack.rootAffinity;
            if (rootAffinity != null && rootAffinity.equalsIgnoreCase(info.taskAffinity)) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Brings forward the system task whose id equals the matched virtual task's taskId, provided
     * that task is among the 30 running tasks returned and the activity resolves to a plugin
     * record. Returns false otherwise, including when the stored taskId is -1.
     */
    public boolean tryMoveTaskToFront(Intent targetIntentFilter, ActivityInfo activityInfo) {
        TaskStack activityTask = findStackByAffinity(targetIntentFilter, activityInfo);
        if (activityTask != null && activityTask.getNodeCount() > 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PluginRegistry.PluginRecord record = pluginRegistry.resolvePlugin(activityInfo);
            List<ActivityManager.RunningTaskInfo> infoList = am.getRunningTasks(30);
            for (ActivityManager.RunningTaskInfo runningTask : infoList) {
                if (runningTask.id == activityTask.taskId && record != null) {
                    if (runningTask.id == -1) {
                        return false;
                    }
                    Log.i("ActivityStack", "tryMoveTaskToFront  runningTask.id=%s   activityTask.taskId =%s  runningTask.baseActivity.getPackageName()=%s  activityInfo.packageName=%s", runningTask.id, activityTask.taskId, runningTask.baseActivity.getPackageName(), activityInfo.packageName);
                    am.moveTaskToFront(runningTask.id, 0);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Replaces the base and top activity of each listed system task with the names tracked for the
     * virtual task of the same id. For untracked tasks, while a launch is in flight
     * (addNodeToStack clears lastRequest), a task whose single activity is the request source is
     * shown as the target, and a task topped by the source gets the target as its top. Entries are
     * changed in place, and the same list object is returned.
     */
    public synchronized RunningTaskList attachRunningTaskInfo(RunningTaskList runningTaskList) {
        List<ActivityManager.RunningTaskInfo> list = runningTaskList.getRunningTasks();
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            boolean isFind = false;
            for (TaskStack taskStack : stacks) {
                if (taskStack.taskId == taskInfo.id) {
                    taskInfo.baseActivity = taskStack.baseActivity;
                    taskInfo.topActivity = taskStack.topActivity;
                    isFind = true;
                    break;
                }
            }
            if (!isFind && lastRequest != null) {
                if (taskInfo.baseActivity.getPackageName().equalsIgnoreCase(lastRequest.source.packageName)
                        && taskInfo.baseActivity.getClassName().equalsIgnoreCase(lastRequest.source.name)
                        && taskInfo.numActivities == 1) {
                    taskInfo.baseActivity = new ComponentName(lastRequest.target.packageName, lastRequest.target.name);
                    taskInfo.topActivity = taskInfo.baseActivity;
                } else if (taskInfo.topActivity.getPackageName().equalsIgnoreCase(lastRequest.source.packageName)
                        && taskInfo.topActivity.getClassName().equalsIgnoreCase(lastRequest.source.name)) {
                    taskInfo.topActivity = new ComponentName(lastRequest.target.packageName, lastRequest.target.name);
                }
            }
        }
        return runningTaskList;
    }

    //返回值是要针对真实的插件的启动模式的标志类型
    public synchronized int tryUpdateMatchStack(Intent targetIntentFilter, ActivityInfo sourceInfo, ActivityInfo targetInfo, IBinder callingActivityToken, int requestCode) {
        TaskMatchMode matchMode = TaskMatchMode.CURRENT;
        // findTargetStack declares its parameters as (activityInfo, sourceInfo), so inside it the
        // launch mode and identity come from this sourceInfo and the task affinity comes from
        // targetInfo.
        TaskStack actionStack = findTargetStack(sourceInfo, targetInfo, callingActivityToken, targetIntentFilter);

        // Here the pair is keyed by sourceInfo, the info whose launch mode drives this method,
        // whereas resolveLaunchFlags keys it by targetInfo.
        addLastPairTask(callingActivityToken, targetIntentFilter, sourceInfo);

        int result_flags = 0;
        result_flags = mergeIntentFlags(targetIntentFilter, result_flags);
        // With no matching task, only the copied intent flags are returned, plus NEW_TASK for
        // singleInstance, and result forwarding is always recorded.
        if (actionStack == null) {
            if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
            }
            dealForwardRelation(requestCode, callingActivityToken, targetIntentFilter, sourceInfo);
            return result_flags;
        }
        boolean isMoveToTop = false;
        // Launches that may reuse an instance: singleTask, singleInstance, singleTop with
        // CLEAR_TOP, any non-standard mode with SINGLE_TOP, or a MAIN/LAUNCHER intent that is
        // non-standard or carries SINGLE_TOP. Since && binds tighter than ||, the last five
        // conditions form one group. Reuse is assumed when a remote check succeeds for a node
        // above the match, or when the top node already has this name.
        if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0))
                || (sourceInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE && (targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                || targetIntentFilter.getAction() != null && targetIntentFilter.getAction().equalsIgnoreCase(Intent.ACTION_MAIN)
                && targetIntentFilter.getCategories() != null && targetIntentFilter.getCategories().contains(Intent.CATEGORY_LAUNCHER)
                && (sourceInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE || ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))
                ) {
            if (clearActivity(actionStack, sourceInfo) || isTopActivityMatch(actionStack, sourceInfo)) {
                isMoveToTop = true;
            }
        } else {
            // Standard mode with both SINGLE_TOP and CLEAR_TOP counts as reuse only when
            // clearActivity confirms a node above the match.
            if (sourceInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE
                    && ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                    && (targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    ) {
                if (clearActivity(actionStack, sourceInfo)) {
                    isMoveToTop = true;
                }
            } else if (sourceInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE
                    && ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                    ) {
                // Standard mode with SINGLE_TOP alone reuses only an instance already at the top.
                if (isTopActivityMatch(actionStack, sourceInfo)) {
                    isMoveToTop = true;
                }
            } else if (sourceInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                if (isTopActivityMatch(actionStack, sourceInfo)) {
                    isMoveToTop = true;
                }
            } else if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                // Plain CLEAR_TOP or REORDER_TO_FRONT prunes dead nodes at or above the match; its
                // result leaves the flags unchanged.
                clearTopIncludingSelf(actionStack, sourceInfo);
            }
        }
        if (isMoveToTop) {
            // Reuse is reported to the caller as FLAG_ACTIVITY_SINGLE_TOP.
            result_flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
        }
        result_flags = applyTaskFlags(result_flags, actionStack, sourceInfo);
        // SINGLE_TOP can only come from the reuse decision above, because mergeIntentFlags never
        // copies it, so forwarding is recorded only for launches judged not to reuse an instance.
        if ((result_flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            dealForwardRelation(requestCode, callingActivityToken, targetIntentFilter, sourceInfo);
        }
        // For one fixed activity class name, a launch that already has NEW_TASK also gets
        // MULTIPLE_TASK, so the platform opens a separate task for it each time.
        if (sourceInfo.name.equalsIgnoreCase("jp.naver.line.android.groupcall.GroupCallActivity")) {
            if ((result_flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                result_flags |= Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            }
        }
        Log.i("ActivityStack", "tryUpdateMatchStack  activityInfo.launchMode=%s   result_flags=%s   token=%s", sourceInfo.launchMode, result_flags, callingActivityToken != null ? callingActivityToken.toString() : "null");
        return result_flags;
    }

    private int applyTaskFlags(int result_flags, TaskStack actionStack, ActivityInfo activityInfo) {
        // Adds NEW_TASK only for a singleInstance launch whose matched task is not the current
        // one; with no current task, nothing is added.
        if ((currentStack != null)
                && (actionStack != null)
                && (actionStack != currentStack)
                && (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)
                ) {
            result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;//the new activity will be placed into a different task than the one from which it was launched
        }
        return result_flags;
    }

    /**
     * Copies just five flags from the intent: NEW_TASK, FORWARD_RESULT, NO_HISTORY, NO_USER_ACTION
     * and CLEAR_TASK. All others, SINGLE_TOP and CLEAR_TOP included, are dropped; for example, an
     * intent with NEW_TASK|CLEAR_TOP yields NEW_TASK alone.
     */
    private int mergeIntentFlags(Intent targetIntentFilter, int result_flags) {
        if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_FORWARD_RESULT;
        }
        if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        }
        if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_NO_USER_ACTION;
        }
        if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            result_flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        return result_flags;
    }

    private void addLastPairTask(IBinder callingActivityToken, Intent targetIntentFilter, ActivityInfo sourceInfo) {
        if (sourceInfo == null) {
            return;
        }
        ComponentName composerComponentName = new ComponentName(sourceInfo.packageName, sourceInfo.name);
        Log.i("ActivityStack", StringHelper.newBuilder("addLastPairTask cn=").append(composerComponentName.toString()).toString());
        // Keeps the earliest pair for a component: a second launch of the same component before
        // addNodeToStack pops the first leaves the first calling token in place.
        if (!pairTasks.containsKey(composerComponentName)) {
            pairTasks.put(new ComponentName(sourceInfo.packageName, sourceInfo.name), new PairTask(callingActivityToken, targetIntentFilter));
        }
    }

    /**
     * Registers who should receive the new activity's result. A non-negative requestCode means the
     * caller itself wants it. Otherwise, with FORWARD_RESULT set, the caller's own requester is
     * queued and its stored value is passed along, so the result goes past the caller.
     */
    private void dealForwardRelation(int requestCode, IBinder callingActivityToken, Intent targetIntentFilter, ActivityInfo sourceInfo) {
        Log.i("ActivityStack", "dealForwardRelation  requestCode=%s  token=%s targetIntent=%s  activityInfo=%s", requestCode, callingActivityToken != null ? callingActivityToken.toString() : "null", targetIntentFilter.toString(), sourceInfo.toString());
        //处理FLAG_ACTIVITY_FORWARD_RESULT相关问题
        if (requestCode >= 0) {
            ComponentName composerComponentName = new ComponentName(sourceInfo.packageName, sourceInfo.name);
            // bindPendingTask later makes this the TokenRecord of the new activity's token.
            addPendingTask(callingActivityToken, composerComponentName, requestCode);
        } else {
            if ((targetIntentFilter.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                ComponentName callingActivity = getComponentName(callingActivityToken);
                Log.i("ActivityStack", StringHelper.newBuilder("dealForwardRelation  getCallingActivity:").append(callingActivity != null ? callingActivity.toString() : "null").toString());
                if (callingActivity != null) {
                    // Non-null here, because getComponentName only succeeds when the token has a
                    // TokenRecord.
                    TokenRecord tokenRecord = tokenRecords.get(callingActivityToken);
                    ComponentName composerComponentName = new ComponentName(sourceInfo.packageName, sourceInfo.name);
                    addPendingTask(tokenRecord.binder, composerComponentName, tokenRecord.pid);
                } else {
                    // Used when the caller's requester node is no longer found: takes the record
                    // saved by setPreventForwardResult for this same caller token.
                    if (preventForward != null && preventForward.binder == callingActivityToken) {
                        ComponentName composerComponentName = new ComponentName(sourceInfo.packageName, sourceInfo.name);
                        addPendingTask(preventForward.record.binder, composerComponentName, preventForward.record.pid);
                    }
                }
            }
        }
    }

    private boolean isTopActivityMatch(TaskStack actionStack, ActivityInfo sourceInfo) {
        // Index 0 holds the newest node, so this compares the task's top target name with the
        // launched name, ignoring case; an empty task never matches.
        if (actionStack.getNodeCount() > 0 && actionStack.getNode(0).getTargetInfo().name.equalsIgnoreCase(sourceInfo.name)) {
            return true;
        }
        return false;
    }

    private PairTask popLastPairTask(String pkgName, String componentName) {
        ComponentName cn = new ComponentName(pkgName, componentName);
        Log.i("ActivityStack", StringHelper.newBuilder("popLastPairTask  cn:").append(cn.toString()).toString());
        // Removes and returns the pair, or null when no earlier resolveLaunchFlags or
        // tryUpdateMatchStack call stored one for this component.
        if (pairTasks.containsKey(cn)) {
            return pairTasks.remove(cn);
        } else {
            Log.i("ActivityStack", "popLastPairTask  not found task");
            return null;
        }
    }

    public synchronized void addNodeToStack(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder activityToken, int taskId) {
        // Only a launch with a recorded pair can join the existing task with the given taskId.
        // Without a pair, or when no task has that id, a new TaskStack is created with this node
        // as its base and pushed to the front of stacks. The node's task always becomes
        // currentStack, lastRequest is cleared so attachRunningTaskInfo stops patching, and any
        // waiting result request is bound to the new token.
        PairTask lastPairTask = popLastPairTask(targetInfo.packageName, targetInfo.name);
        ActivityNode activityNode = new ActivityNode(sourceInfo, targetInfo, pid, activityToken, lastPairTask != null ? lastPairTask.binder : null);
        TaskStack activityTask = null;
        if (lastPairTask != null) {
            activityTask = findStackByTaskId(taskId);
        }
        if (activityTask != null) {
            if (taskId != activityTask.taskId) {
                Log.e("ActivityStack", "addNodeToStack: taskId is ERROR!!! -- is " + taskId + " -> but not " + activityTask.taskId);
                activityTask.taskId = taskId;
            }

            activityNode.taskId = taskId;
            // pushNode puts the node at index 0, making it the task's top, so only topActivity
            // needs updating here.
            activityTask.pushNode(activityNode);

            activityTask.topActivity = new ComponentName(targetInfo.packageName, targetInfo.name);
        } else {
            // A new task takes its affinity from the node's source info and its rootAffinity from
            // the node's target info.
            activityTask = new TaskStack(activityNode.sourceAffinity, activityNode.targetAffinity);
            activityTask.baseActivity = new ComponentName(targetInfo.packageName, targetInfo.name);
            activityTask.topActivity = new ComponentName(targetInfo.packageName, targetInfo.name);

            activityTask.taskId = taskId;
            activityNode.taskId = activityTask.taskId;
            activityTask.pushNode(activityNode);

            stacks.push(activityTask);
        }
        currentStack = activityTask;
        if (lastRequest != null) {
            lastRequest = null;
        }
        bindPendingTask(activityToken, new ComponentName(targetInfo.packageName, targetInfo.name));
        Log.i("ActivityStack", "addNodeToStack  activityInfo=%s   activityToken=%s  pid=%s", targetInfo.toString(), activityToken.toString(), pid);
    }

    public synchronized void removeNodeFromStack(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder activityToken) {
        // Removal is skipped when the token sits in a two-node task that also holds a node whose
        // target name contains a fixed splash class name; that task then keeps both nodes and the
        // token keeps its record. Otherwise the node leaves its task, if it has one, and its
        // TokenRecord is dropped. A task emptied here stays in stacks.
        TaskStack activityTask = findStackByToken(activityToken);
        boolean isBlock = false;
        if (activityTask != null && activityTask.getNodeCount() == 2) {
            boolean isFind = false;
            boolean isSpash = false;
            for (int i = 0; i < activityTask.getNodeCount(); i++) {
                ActivityNode activityNode = activityTask.getNode(i);
                if (activityNode.getToken() == activityToken) {
                    isFind = true;
                }
                if (ActivityNode.extractTargetInfo(activityNode).name.contains("com.tencent.mm.app.WeChatSplashActivity")) {
                    isSpash = true;
                }
            }
            isBlock = isFind && isSpash;
        }
        if (!isBlock) {
            if (activityTask != null) {
                activityTask.removeNode(activityToken);
            }
            removeToken(activityToken);
            Log.i("ActivityStack", "removeNodeFromStack  activityInfo=%s   activityToken=%s  pid=%s", targetInfo.toString(), activityToken.toString(), pid);
        }
    }

    private TaskStack findStackByTaskId(int taskId) {
        // Returns the first task with this id, scanning from the most recently created.
        for (TaskStack taskStack : stacks) {
            if (taskStack.taskId == taskId) {
                return taskStack;
            }
        }
        return null;
    }

    /**
     * Returns null when there are no tasks. For singleInstance, returns the first task holding a
     * node with the same package and class. With NEW_TASK, returns the first task whose affinity
     * equals the second argument's taskAffinity, ignoring case. Otherwise it tries currentStack if
     * it holds the calling token, then any task holding that token, then the first task matched by
     * affinity.
     */
    private TaskStack findTargetStack(ActivityInfo activityInfo, ActivityInfo sourceInfo, IBinder token, Intent intent) {
        final int count = stacks.size();
        if (count == 0) {
            return null;
        }
        if (activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            for (int i = 0; i < count; i++) {
                TaskStack taskStack = stacks.get(i);
                final int nodeCount = taskStack.getNodeCount();
                for (int j = 0; j < nodeCount; j++) {
                    ActivityNode activityNode = taskStack.getNode(j);
                    if (TextUtils.equals(ActivityNode.extractTargetInfo(activityNode).packageName, activityInfo.packageName) && TextUtils.equals(ActivityNode.extractTargetInfo(activityNode).name, activityInfo.name)) {
                        return taskStack;
                    }
                }
            }
        } else {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                String affinity = sourceInfo.taskAffinity;
                for (int i = 0; i < count; i++) {
                    TaskStack taskStack = stacks.get(i);
                    if (taskStack.affinity.equalsIgnoreCase(affinity)) {
                        return taskStack;
                    }
                }
            } else {
                if (currentStack != null && currentStack.getNodeCount() > 0 && isSameSingleInstance(currentStack, activityInfo)) {
                    final int nodeCount = currentStack.getNodeCount();
                    for (int j = 0; j < nodeCount; j++) {
                        ActivityNode activityNode = currentStack.getNode(j);
                        if (activityNode.getToken() == token) {
                            return currentStack;
                        }
                    }
                }
                for (int i = 0; i < count; i++) {
                    TaskStack stack = stacks.get(i);
                    if (isSameSingleInstance(stack, activityInfo)) {
                        int nodeCount = stack.getNodeCount();
                        for (int j = 0; j < nodeCount; j++) {
                            ActivityNode activityNode = stack.getNode(j);
                            if (activityNode.getToken() == token) {
                                return stack;
                            }
                        }
                    }
                }
                for (int i = 0; i < count; i++) {
                    TaskStack taskStack = stacks.get(i);
                    if (taskStack.affinity.equalsIgnoreCase(sourceInfo.taskAffinity)) {
                        return taskStack;
                    }
                }
            }
        }
        return null;
    }

    public PluginRegistry.PluginRecord resolvePid(ActivityInfo activityInfo) {
        return pluginRegistry.resolvePlugin(activityInfo);
    }

    public int getTaskIdFor(Intent intent, ActivityInfo sourceInfo) {
        // -1 when no task's rootAffinity matches the activity's taskAffinity.
        TaskStack stack = findStackByAffinity(intent, sourceInfo);
        if (stack != null) {
            return stack.taskId;
        } else {
            return -1;
        }
    }

    /**
     * Drops every node owned by the given process, then every task left with no nodes, including
     * tasks that were already empty. Tokens are collected before removal because removeNode shifts
     * the indices being scanned, and emptied tasks are taken out after the outer loop for the same
     * reason.
     */
    public synchronized void removeNodesByPid(int pid, int userId) {
        final int count = stacks.size();
        LinkedList<TaskStack> removeStacks = null;
        List<IBinder> tokens = null;
        for (int i = 0; i < count; i++) {
            TaskStack taskStack = stacks.get(i);
            final int nodeCount = taskStack.getNodeCount();
            if (tokens != null) {
                // The token list is reused across tasks, so it is emptied before each task is
                // scanned.
                tokens.clear();
            }
            for (int j = 0; j < nodeCount; j++) {
                ActivityNode activityNode = taskStack.getNode(j);
                if (activityNode.pid == pid) {
                    if (tokens == null) {
                        tokens = new ArrayList<IBinder>();
                    }
                    tokens.add(activityNode.token);
                }
            }
            int removeTokenCount = tokens != null ? tokens.size() : 0;
            for (int k = 0; k < removeTokenCount; k++) {
                IBinder token = tokens.get(k);
                taskStack.removeNode(token);
            }
            if (taskStack.getNodeCount() == 0) {
                if (removeStacks == null) {
                    removeStacks = new LinkedList<TaskStack>();
                }
                removeStacks.add(taskStack);
            }
        }
        if (removeStacks != null && removeStacks.size() > 0) {
            stacks.removeAll(removeStacks);
        }
    }

    /**
     * Holds the newest node at index 0 and the base at the end. affinity and rootAffinity are the
     * base node's source and target affinities, refreshed by removeNode when the base goes.
     */
    public static class TaskStack {
        public final LinkedList<ActivityNode> nodes = new LinkedList<ActivityNode>();
        public String affinity;//起始affinity
        public String rootAffinity;//实际关联affinity
        public int taskId;
        public ComponentName baseActivity;
        public ComponentName topActivity;

        public TaskStack(String affinity, String rootAffinity) {
            this.affinity = affinity;
            this.rootAffinity = rootAffinity;
        }

        public static LinkedList<ActivityNode> getNodes(TaskStack stack) {
            return stack.nodes;
        }

        public void pushNode(ActivityNode node) {
            nodes.push(node);
        }

        /**
         * Removes only the first node with this token. count drops with the removal, so i == count
         * means the removed node was the last one, the base, and the new last node then supplies
         * baseActivity and both affinities. Example: removing A from [C,B,A] at i=2 leaves count
         * 2, so B becomes the base. topActivity is left as it was, and an emptied task keeps its
         * old base.
         */
        public void removeNode(IBinder activityToken) {
            int count = nodes.size();
            for (int i = 0; i < count; i++) {
                if (activityToken == nodes.get(i).token) {
                    nodes.remove(i);
                    count--;
                    if (i == count) {
                        count = nodes.size();
                        if (count > 0) {
                            ActivityNode node = nodes.get(count - 1);
                            baseActivity = new ComponentName(ActivityNode.extractTargetInfo(node).packageName, ActivityNode.extractTargetInfo(node).name);
                            affinity = node.sourceAffinity;
                            rootAffinity = node.targetAffinity;
                        }
                    }
                    break;
                }
            }
        }

        public int getNodeCount() {
            return nodes.size();
        }

        public ActivityNode getNode(int position) {
            return nodes.get(position);
        }

    }


    /**
     * Links the two ActivityInfos of one tracked activity with its process id and token. Both
     * affinities are copied at construction, so a later change to targetInfo leaves them as they
     * were; pairedBinder is the calling token from the PairTask, or null when there was none.
     */
    public static class ActivityNode {
        public final int pid;
        public final ActivityInfo sourceInfo;
        public final IBinder token;
        public final IBinder pairedBinder;
        public final String sourceAffinity;
        public final String targetAffinity;
        public ActivityInfo targetInfo;
        public int taskId;

        public ActivityNode(ActivityInfo sourceInfo, ActivityInfo targetInfo, int pid, IBinder token, IBinder pairedBinder) {
            this.sourceInfo = sourceInfo;
            this.targetInfo = targetInfo;
            this.pid = pid;
            this.token = token;
            this.pairedBinder = pairedBinder;

            this.sourceAffinity = sourceInfo.taskAffinity;
            this.targetAffinity = targetInfo.taskAffinity;
        }

        public static ActivityInfo extractTargetInfo(ActivityNode activityNode) {
            return activityNode.targetInfo;
        }

        public ActivityInfo getTargetInfo() {
            return targetInfo;
        }

        public IBinder getToken() {
            return token;
        }
    }

    /**
     * Calling token and intent of a launch waiting for its node, stored in pairTasks under the
     * launched component.
     */
    public static class PairTask {
        public final IBinder binder;
        public final Intent intent;

        public PairTask(IBinder binder, Intent intent) {
            this.binder = binder;
            this.intent = intent;
        }
    }

    /**
     * Requester binder, launched component and stored value, which bindPendingTask turns into a
     * TokenRecord.
     */
    public static class PendingTask {
        public final IBinder binder;
        public final ComponentName componentName;
        public final int requestCode;

        public PendingTask(IBinder binder, ComponentName componentName, int requestCode) {
            this.binder = binder;
            this.componentName = componentName;
            this.requestCode = requestCode;
        }
    }

    public enum TaskMatchMode {
        CURRENT,
        AFFINITY,
        DOCUMENT,
        MULTIPLE
    }

    public static class ActivityPair {
        public final ActivityInfo source;
        public final ActivityInfo target;

        public ActivityPair(ActivityInfo source, ActivityInfo target) {
            this.source = source;
            this.target = target;
        }
    }

    /**
     * record is the TokenRecord of the marked activity, and binder is that activity's own token,
     * which dealForwardRelation compares with the caller.
     */
    public static class PreventForwardRecord {
        public final TokenRecord record;
        public final IBinder binder;

        public PreventForwardRecord(TokenRecord record, IBinder binder) {
            this.record = record;
            this.binder = binder;
        }
    }

    /**
     * binder is the requester's token. In the shown code, pid is filled from requestCode values
     * passed through PendingTask.
     */
    public static class TokenRecord {
        public final IBinder binder;
        public final int pid;

        public TokenRecord(IBinder binder, int pid) {
            this.binder = binder;
            this.pid = pid;
        }
    }
}
