/*
 * Contract for counting contacts, with the number delivered later through a callback.
 */
package com.pelviren.contactoptimizer.command;

import com.pelviren.contactoptimizer.source.ResultCallback;

public interface ContactCountLoader {
    void countContacts(ResultCallback<Integer> callback);
}
