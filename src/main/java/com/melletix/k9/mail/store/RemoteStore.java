/*
 * Keeps one store per store URI in a static map. getInstance returns the cached store, or builds
 * an ExchangeStore for a URI starting with "exchange". removeInstance drops the entry, so the next
 * call builds a fresh store. Subclasses supply folders, namespaces and the settings check; move,
 * copy and sending default to unsupported. Both static methods synchronize on the class, so the
 * map is never read and changed at the same time.
 */
package com.melletix.k9.mail.store;

import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.store.exchange.ExchangeHttpClient;
import com.melletix.k9.mail.store.exchange.ExchangeStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

/** A mail store on a server, made from its account's store URI. */
public abstract class RemoteStore {
    /**
     * Keyed by the exact URI string. A second config with the same URI gets the store that was
     * built with the first config.
     */
    private static final Map<String, RemoteStore> sStores = new HashMap<>();

    protected final StoreConfig mStoreConfig;
    protected final SocketFactory mSocketFactory;

    public RemoteStore(StoreConfig storeConfig, SocketFactory socketFactory) {
        mStoreConfig = storeConfig;
        mSocketFactory = socketFactory;
    }

    /** The store of the account's URI (one per URI): exchange://... (http) or exchange+ssl+://... (https). */
    public static synchronized RemoteStore getInstance(StoreConfig storeConfig) throws MessagingException {
        String uri = storeConfig.getStoreUri();
        RemoteStore store = sStores.get(uri);
        if (store == null) {
            // This check runs only when the map has no entry for the URI. A null URI or any other
            // scheme throws instead of creating a store.
            if (uri == null || !uri.startsWith("exchange")) {
                throw new MessagingException("Unsupported store URI " + uri);
            }
            store = new ExchangeStore(storeConfig, new ExchangeHttpClient.ExchangeHttpClientFactory());
            sStores.put(uri, store);
        }
        return store;
    }

    /** Forgets the store of the URI (the account is gone). */
    public static synchronized void removeInstance(StoreConfig storeConfig) {
        sStores.remove(storeConfig.getStoreUri());
    }

    public abstract Folder getFolder(String name);

    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException;

    public abstract void checkSettings() throws MessagingException;

    /**
     * This is the default for a store that does not override it; the same holds for isCopyCapable.
     */
    public boolean isMoveCapable() {
        return false;
    }

    public boolean isCopyCapable() {
        return false;
    }

    /**
     * By default sending fails with an exception, so a store that does not override this never
     * appears to have sent anything.
     */
    public void sendMessages(List<? extends Message> messages) throws MessagingException {
        throw new MessagingException("This store sends no messages");
    }
}
