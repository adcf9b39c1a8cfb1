package com.lormedor.common.talsalia.interfaces;

import com.lormedor.common.talsalia.TalsaLiaAppearance;

/**
 * Supplies the appearance and version for the TalsaLia screen, and inherits the key-value storage
 * contract.
 */
public interface TalsaLiaAppListener extends TalsaLiaStorageProvider {

    TalsaLiaAppearance getTalsaLiaAppearance();
    void setTalsaLiaAppearance(TalsaLiaAppearance talsaLiaAppearance);
    String getTalsaliaVersion();
}
