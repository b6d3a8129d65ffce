package com.brareno.android.tournament.webservices;

import java.io.Serializable;

/**
 * The {@link Request} interface identifies all classes that can be sent as a request to the web service.
 */
public interface Request extends Serializable { }
