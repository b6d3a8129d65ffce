/*
 * Response whose result may be null; the field is package-private and has no accessors.
 */
package com.brareno.android.tournament.gson;

import android.support.annotation.Nullable;

public class EmptyResponse {
    @Nullable
    Object result;
}
