/*
 * Gives access to the PageRecord an implementer currently targets.
 */
package oyz.com.base.drawing;

import oyz.com.base.core.PageRecord;

public interface TargetHolder {
    public PageRecord getTarget();
}
