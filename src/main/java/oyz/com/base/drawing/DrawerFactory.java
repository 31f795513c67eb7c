/*
 * Builds a Controller for the given PageRecord.
 */
package oyz.com.base.drawing;

import oyz.com.base.core.PageRecord;

public interface DrawerFactory {

    Controller create(PageRecord info);
}
