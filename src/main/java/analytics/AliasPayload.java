/*
 * Reads an alias from the inherited properties map and prints it with the distinct ID; its
 * constructor passes null for every parent argument.
 */
package analytics;

public class AliasPayload extends PageNavigation {

    protected AliasPayload(){
        super(null,null,null,null,null,null);
    }

    public String getAlias() {
        return getProperties().getString("alias");
    }

    @Override
    public String toString() {
        return "AliasPayload{" +
                "distinctId=\"" + getDistinctId() + "\"," +
                "alias=\"" + getAlias() + "\"" +
                "}";
    }
}
