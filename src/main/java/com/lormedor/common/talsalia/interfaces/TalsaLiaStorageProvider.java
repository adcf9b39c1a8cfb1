/*
 * Exposes a string-to-string storage map and a notice that a key's value changed.
 */
package com.lormedor.common.talsalia.interfaces;

import java.util.Map;

public interface TalsaLiaStorageProvider {
    Map<String,String> getTalsaLiaStorage();
    void storageValChanged(String key);
}
