package com.jalreria.framework.client.eventbus;

import com.jalreria.framework.client.menus.CXMainAction;
import com.jalreria.framework.shared.CxfSharedUtils;
import com.smartgwt.client.data.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Event Bus : diffusion d'events par topic aux souscripteurs
 * 
 *
 */
public class CxfEventBus {

    /** Souscriptions en cours, dans l'ordre d'inscription */
    private static final List<Subscription> subscriptions = new ArrayList<Subscription>();

    /**
     * Only static members; no instances.
     */
    private CxfEventBus() {
    }

    /**
     * Inscription d'un souscripteur sur un topic
     * @param topic topic
     * @param listener souscripteur
     * @return la souscription, a donner a unsubscribe
     */
    public static <T> Subscription subscribe(String topic, TopicSubscriber<T> listener) {
        // Nothing prevents subscribing the same listener twice. Each subscription then receives
        // the event separately.
        Subscription subscription = new Subscription(topic, listener);
        subscriptions.add(subscription);
        return subscription;
    }

    /**
     * Desinscription
     * @param subscription souscription rendue par subscribe
     */
    public static void unsubscribe(Subscription subscription) {
        // An unknown or already removed subscription leaves the list unchanged.
        subscriptions.remove(subscription);
    }

    /**
     * Envoi d'un event sans donnee
     * @param topic topic
     */
    public static void publish(String topic) {
        publish(topic, null);
    }

    /**
     * Envoi d'un event a tous les souscripteurs du topic
     * @param topic topic
     * @param data Data (optionnel)
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void publish(String topic, Object data) {
        // A subscriber may subscribe or unsubscribe while handling the event: the list is copied.
        for (Subscription subscription : new ArrayList<Subscription>(subscriptions)) {
            // Topics must match exactly, case included. Listeners run in subscription order, and
            // an exception from one stops the rest. Because of the copy, a listener unsubscribed
            // by an earlier one still gets the current event.
            if (subscription.getTopic().equals(topic)) {
                ((TopicSubscriber) subscription.getListener()).onEvent(subscription, data);
            }
        }
    }

    /**
     * Affichage de l'objet objectName dont la cle est objectID. La cle est mise dans le record
     * d'affichage par le souscripteur de "doViewAction" (CxfEntryPoint), qui connait les
     * datasources : cette classe, utilisee aussi par le code partage, n'en depend pas.
     * @param objectName nom de l'objet
     * @param objectID valeur de la cle primaire
     */
    public static void publishViewAction(String objectName, Object objectID) {
        publish("doViewAction", new ViewAction(objectName, objectID));
    }

    /**
     * Affichage de l'objet objectName decrit par le record
     * @param objectName nom de l'objet
     * @param viewRecord record portant la cle primaire
     */
    public static void publishViewAction(String objectName, Record viewRecord) {
        // Skips "doViewAction": the record already carries the key, so the main action for the
        // view is published directly.
        publish("doMainAction", new CXMainAction(CxfSharedUtils.getActionIDForView(objectName), viewRecord));
    }

    /**
     * Donnee de l'event "doViewAction" : l'objet a afficher et sa cle
     */
    public static class ViewAction {
        /**
         * Both fields are final, so the event data cannot change between subscribers.
         */
        private final String objectName;
        private final Object objectID;

        public ViewAction(String objectName, Object objectID) {
            this.objectName = objectName;
            this.objectID = objectID;
        }

        public String getObjectName() {
            return objectName;
        }

        public Object getObjectID() {
            return objectID;
        }
    }
}
