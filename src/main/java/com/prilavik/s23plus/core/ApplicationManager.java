/*
 * Tracks open activities in a stack held by a lazily created singleton: screens push themselves,
 * and the finish methods call Activity.finish and drop them from the stack. Lookups search by
 * instance or by class name, and finishAllActivity and exit close every tracked screen at once.
 * All state lives in the one stack field.
 */
package com.prilavik.s23plus.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ApplicationManager {
    public static ApplicationManager instance;
    private Stack<Activity> activitys = new Stack();

    
    private ApplicationManager() {
    }

    
    public static ApplicationManager getInstance() {
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                instance = new ApplicationManager();
            }
        }
        return instance;
    }

    
    public void pushActivity(Activity activity) {
        if (this.activitys == null) {
            this.activitys = new Stack();
        }
        this.activitys.add(activity);
    }

    
    /**
     * On an empty stack lastElement throws NoSuchElementException.
     */
    public Activity topActivity() {
        if (this.activitys == null) {
            throw new NullPointerException("Must first use init()");
        }
        return this.activitys.lastElement();
    }

    
    /**
     * A null argument returns the top activity; otherwise this is a membership test, returning the
     * stored element equal to the argument, or null when there is none.
     */
    public Activity findActivity(Activity activity) {
        if (activity == null) {
            return this.activitys.lastElement();
        }
        if (this.activitys == null) {
            throw new NullPointerException("Must first use init()");
        }
        int index = this.activitys.indexOf(activity);
        if (index != -1) {
            return this.activitys.get(index);
        }
        return null;
    }

    
    /**
     * Matches on the fully qualified class name and returns the first match from the bottom. With
     * no match it returns null.
     */
    public Activity findActivity(String activityName) {
        Activity lastTempActivity = null;
        if (activityName == null) {
            return null;
        }
        if (this.activitys == null) {
            throw new NullPointerException("Must first use init()");
        } else if (this.activitys.isEmpty()) {
            return null;
        } else {
            Iterator it = this.activitys.iterator();
            while (it.hasNext()) {
                lastTempActivity = (Activity) it.next();
                if (lastTempActivity.getClass().getName().equals(activityName)) {
                    return lastTempActivity;
                }
            }
            return null;
        }
    }

    /**
     * Finishes the top activity; an empty stack throws NullPointerException with the same message
     * as a missing stack.
     */
    public void finishActivity() {
        if (this.activitys == null || this.activitys.size() < 1) {
            throw new NullPointerException("Must first use init()");
        }
        finishActivity(this.activitys.lastElement());
    }

    
    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (this.activitys == null) {
                throw new NullPointerException("Must first use init()");
            }
            // finish runs before removal, even for an activity that was never pushed, and remove
            // drops only its first occurrence.
            activity.finish();
            this.activitys.remove(activity);
        }
    }

    
    public void removeActivity(Activity activity) {
        // Also finishes the activity, so a caller gets more than removal from the stack.
        finishActivity(activity);
    }

    
    public void finishAllActivity() {
        if (!this.activitys.isEmpty()) {
            int i = 0;
            // Finishes each activity by index from the bottom and clears the stack once
            // afterwards, so the stack is not changed while it is walked.
            while (i < this.activitys.size()) {
                this.activitys.get(i).finish();
                i++;
            }
            this.activitys.clear();
        }
    }

    
    public void exit(Context context) {
        // Any exception from either step is caught and dropped, so exit never throws to its
        // caller.
        try {
            finishAllActivity();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(context.getPackageName());
        } catch (Exception e) {
        }
    }

    
    public int getSize() {
        if (this.activitys == null) {
            return 0;
        }
        return this.activitys.size();
    }
}
