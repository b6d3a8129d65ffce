/*
 * Marker type for the objects that server JSON is parsed into.
 */
package com.brareno.android.tournament.webservices;

import java.io.Serializable;

public interface Response extends Serializable { }
