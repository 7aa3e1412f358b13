// Stand-in for the host platform's data-entity serializer options.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    boolean includeComplexProperty = true, includeCollectionProperty = true;

    // The stand-in's objects carry no entity state and no type to write.
    public void setIncludeDataEntityState(boolean v) { }
    public void setIncludeType(boolean v) { }
    public void setIncludeComplexProperty(boolean v) { includeComplexProperty = v; }
    public void setIncludeCollectionProperty(boolean v) { includeCollectionProperty = v; }
}
