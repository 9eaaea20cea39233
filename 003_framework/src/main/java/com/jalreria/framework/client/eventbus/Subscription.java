package com.jalreria.framework.client.eventbus;

/**
 * Simple modèle pour l'Event Bus
 * 
 *
 */
public class Subscription {
  private final String topic;
  /**
   * The subscriber's type parameter is not tracked here, so the matching data type is not checked
   * when the event is delivered.
   */
  private final TopicSubscriber<?> listener;
 
  /**
   * Constructeur
   * @param topic topic
   * @param listener souscripteur
   */
  protected Subscription(String topic, TopicSubscriber<?> listener) {
    this.topic = topic;
    this.listener = listener;
  }
 
  /**
   * Donne le topic
   * @return topic
   */
  public String getTopic() {
    return this.topic;
  }
 
  /**
   * Donne le souscripteur
   * @return souscripteur
   */
  public TopicSubscriber<?> getListener() {
    return this.listener;
  }
 
}
