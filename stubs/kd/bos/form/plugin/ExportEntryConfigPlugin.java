// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.plugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Base of the entry export form: exports run on its thread pool. */
public class ExportEntryConfigPlugin extends AbstractFormPlugin {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "export");
        thread.setDaemon(true);
        return thread;
    });

    protected ExecutorService threadPool = POOL;
}
