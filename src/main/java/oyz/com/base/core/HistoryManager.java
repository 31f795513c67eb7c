/*
 * Keeps undo and redo histories of Controller objects in two fixed-size CircularDeques, moving an
 * entry from one to the other on undo and redo and calling start or stop on it. Pushing a new
 * entry posts message 1, which empties the redo history on the handler's thread after calling
 * seek(1) on each entry. If the undo history was full, its oldest entry is first posted as message
 * 2, so seek(2) runs on it after addLast has dropped it. Histories are saved as PageRecord arrays
 * by getRecords and rebuilt through a DrawerFactory by restoreStacks, and a HistoryListener hears
 * of changes.
 */
package oyz.com.base.core;

import android.os.Handler;
import android.os.Message;

import oyz.com.base.drawing.Controller;
import oyz.com.base.drawing.DrawerFactory;
import oyz.com.base.drawing.TargetHolder;

@SuppressWarnings({"unused", "rawtypes"})
public class HistoryManager extends Handler {
    private CircularDeque<Controller> undoStack;
    private CircularDeque<Controller> redoStack;
    private HistoryListener listener;

    public HistoryManager(int maxSize) {
        undoStack = new CircularDeque<>(maxSize);
        redoStack = new CircularDeque<>(maxSize);
    }

    public void push(Controller controller) {
        if (controller == null) {
            return;
        }
        // The oldest entry is read before addLast overwrites it, since it can no longer be reached
        // afterwards.
        if (undoStack.isFull()) {
            Controller pr = undoStack.get(0);
            if (pr != null) {
                Message msg = this.obtainMessage(2, pr);
                this.sendMessage(msg);
            }
        }
        undoStack.addLast(controller);
        this.sendEmptyMessage(1);
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    // With dispose true, each undo entry gets seek(2) and each redo entry seek(1), the same codes
    // the message handler uses, before both deques are emptied.
    public void clear(boolean dispose) {
        if (dispose) {
            for (Controller o : undoStack) {
                o.seek(2);
            }
        }
        if (dispose) {
            for (Controller o : redoStack) {
                o.seek(1);
            }
        }
        redoStack.clear();
        undoStack.clear();
    }

    public void restoreStacks(PageRecord[] srcRedo,
                              PageRecord[] srcUndo,
                              DrawerFactory factory) {

        // Records are added in array order, so index 0 becomes the oldest entry, the same order
        // getRecords produces. A null factory result is skipped, and records beyond capacity
        // overwrite the oldest.
        for (int i = 0; i < srcRedo.length; i++) {
            Controller c = factory.create(srcRedo[i]);
            if (c != null) {
                redoStack.addLast(c);
            }
        }

        for (int i = 0; i < srcUndo.length; i++) {
            Controller c = factory.create(srcUndo[i]);
            if (c != null) {
                undoStack.addLast(c);
            }
        }

        if (listener != null) {
            listener.onHistoryChanged();
        }

    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }


    public PageRecord[] getRecords(int type) {
        PageRecord[] records = null;

        // Type 2 reads the undo history and type 1 the redo history, oldest first. Any other type
        // returns null, and an entry that is not a TargetHolder leaves a null slot.
        if (type == 2) {
            records = new PageRecord[undoStack.getSize()];
            for (int i = 0; i < records.length; i++) {
                Controller con = undoStack.get(i);
                if (con instanceof TargetHolder) {
                    records[i] = ((TargetHolder) con).getTarget();
                }
            }
        } else if (type == 1) {
            records = new PageRecord[redoStack.getSize()];
            for (int i = 0; i < records.length; i++) {
                Controller con = redoStack.get(i);
                if (con instanceof TargetHolder) {
                    records[i] = ((TargetHolder) con).getTarget();
                }
            }
        }

        return records;
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        // The undone entry moves to the redo history, which is emptied again only by the next
        // push.
        Controller con = undoStack.removeLast();
        con.start();
        redoStack.addLast(con);

        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        Controller con = redoStack.removeLast();
        con.stop();
        undoStack.addLast(con);

        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // Runs on the Looper of the thread that created this manager, so the redo history is
        // cleared after push has returned.
        switch (msg.what) {
            case 1:
                //回收redo
                for (Controller pr : redoStack) {
                    pr.seek(1);
                }
                redoStack.clear();
                if (listener != null) {
                    listener.onHistoryChanged();
                }
                break;
            case 2:

                //回收undo
                if (msg.obj != null) {
                    ((Controller) msg.obj).seek(2);
                }
                break;
        }

        // Removes any still-queued messages with the same what and obj, so a burst of redo drops
        // is handled once, while each evicted entry is still released.
        removeMessages(msg.what, msg.obj);
    }

    public interface HistoryListener {
        @SuppressWarnings("unused")
        void onHistoryChanged();
    }

}
