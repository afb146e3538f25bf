package org.zalvora.http;

/**
 * Base of the classes that give access to a web service's API.
 */
public abstract class APIAccessor implements API {
}
