/*
 * Fieldless class; its instances carry no data, only their type.
 */
package app.event;

public class EmptyHolder {
}
