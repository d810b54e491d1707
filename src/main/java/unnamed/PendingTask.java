package unnamed;

/**
 * A card event (ontimer, onenterforward, onpick, ...) and the link it runs.
 */
public final class PendingTask {
    
    public String type;
    
    /**
     * 1 makes the task's variables go straight into BrowserContext.variables.
     */
    public int mode = 0;
    
    /**
     * Id of the link the task runs.
     */
    public int taskId = 0;
    
    
    public PendingTask(String type) {
        this.type = type;
    } // end PendingTask()
    
} // end-class PendingTask
