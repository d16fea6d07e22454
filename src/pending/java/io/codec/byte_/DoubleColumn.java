/*
 * Column variant whose constructor forwards its four arguments unchanged and always fixes the
 * access kind to AccessKind.PUT.
 */
package io.codec.byte_;

import io.app.support.Kit;
import io.app.core.support.codec.request.AccessKind;
import io.app.core.support.codec.request.Category;

public class DoubleColumn extends Column
{
    public DoubleColumn(Kit kit, String str, String str2, Category blank)
    {
        super(kit, str, str2, blank, AccessKind.PUT);
    }
}
