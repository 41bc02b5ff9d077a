/*
 * Holds a process id and its list of ProcessEntry services; toString builds a label such as
 * ProcessRecord{1b6d3586 p1234} from the identity hash in hex and the pid, then caches it.
 */
package app.core;

import android.os.Messenger;

import java.util.ArrayList;

public class ProcessRecord {
    public final int pid;

    public final ArrayList<ProcessEntry> services = new ArrayList<>();

    public String description;

    public ProcessRecord(int pid, Messenger messenger) {
		this.pid = pid;
    }

    public String toString() {
        if (description != null) return description;
        StringBuilder sb = new StringBuilder(128).append("ProcessRecord{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" p").append(pid).append('}');
        return description = sb.toString();
    }
}
