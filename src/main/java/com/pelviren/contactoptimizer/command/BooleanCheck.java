/*
 * Contract for a yes-or-no query whose answer arrives later through a callback.
 */
package com.pelviren.contactoptimizer.command;

import com.pelviren.contactoptimizer.source.ResultCallback;

public interface BooleanCheck {
    void checkAsync(ResultCallback<Boolean> callback);
}
