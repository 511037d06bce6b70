/*
 * Immutable pair of a name and a DecodedBytes type, both set once in the constructor.
 */
package unnamed;

public class NamedRef
{
  private final String name;
  private final DecodedBytes type;
  
  public NamedRef(String name, DecodedBytes type)
  {
    this.name = name;
    this.type = type;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public DecodedBytes getType()
  {
    return this.type;
  }
}
