package com.jalreria.framework.client.eventbus;

/**
 * Simple interface Event Bus
 * 
 *
 */
public interface TopicSubscriber<T> {
  /**
   * Lorsque l'on reçoit un event
   * @param subscription Souscription de l'event
   * @param data Data (optionnel)
   */
    void onEvent(final Subscription subscription,
            final T data);
}
