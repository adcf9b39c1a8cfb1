/*
 * Declares one method that supplies a list of TalsaLiaSection objects.
 */
package com.lormedor.common.talsalia.interfaces;

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection;

import java.util.List;

public interface TalsaLiaSectionProvider {

    List<TalsaLiaSection> getTalsaLiaSections();
}
