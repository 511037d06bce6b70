/*
 * Metadata directory named PrintIM that knows one tag, id 0, and formats tag values through a
 * PrintDelegate attached at construction.
 */
package unnamed;

import com.drew.metadata.Directory;

import java.util.HashMap;

public class PrintImPlugin extends Directory {

    
    /**
     * One static map shared by every instance; getTagNameMap returns this same map.
     */
    protected static final HashMap<Integer,String> versionNames = new HashMap<Integer, String>();
    static {
        versionNames.put(0, "PrintIM Version");
    }
    
    public PrintImPlugin() {
        setDescriptor(new PrintDelegate(this));
    }
    
    @Override
    protected HashMap<Integer,String> getTagNameMap() {
        return versionNames;
    }

    @Override
    public String getName() {
        return "PrintIM";
    }

}
