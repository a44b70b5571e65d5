/*
 * Declares an empty interface with no methods to implement.
 */
package com.ralsadex.pedidosmovilesrest;

public interface ApiService {
}
