package app.common;

public abstract class ContractHolder {

    /**
     * Empty base type with no members, so subclasses define the whole contract.
     */
    public static abstract class Contract {
    }

    /** The token the app hands to the module with this holder. */
    public abstract String getToken();
}
