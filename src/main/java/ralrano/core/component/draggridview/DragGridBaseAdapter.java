package ralrano.core.component.draggridview;

/**
 * What DragGridView asks of its adapter while an item is dragged.
 */
public interface DragGridBaseAdapter {

    /** Moves the item at oldPosition to newPosition, shifting those between. */
    void reorderItems(int oldPosition, int newPosition);

    /** Leaves the cell at hidePosition empty (-1: none). */
    void setHideItem(int hidePosition);

    void removeItem(int removePosition);

    int getItemsCount();
}
