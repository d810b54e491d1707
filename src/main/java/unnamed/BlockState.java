package unnamed;

/**
 * A layout block of the page and the element whose style it takes.
 */
public final class BlockState {
    
    public int elementId = -1;
    
    
    public void setElementId(int id) {
        elementId = id;
    } // end-method setElementId()
    
} // end-class BlockState
