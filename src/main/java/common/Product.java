package common;

/**
 * The product a connection or a cross-product message belongs to.
 */
public class Product {
    public final String name;

    public Product(String name) {
        this.name = name;
    }
}
