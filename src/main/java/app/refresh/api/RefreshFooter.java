/*
 * A subtype of RefreshComponent that adds no members and is the type FooterCreator returns.
 */
package app.refresh.api;

public interface RefreshFooter extends RefreshComponent {

}
