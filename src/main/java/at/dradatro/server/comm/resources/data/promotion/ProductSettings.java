package at.dradatro.server.comm.resources.data.promotion;

/**
 * The products the user holds (none of its parts is read here).
 */
public class ProductSettings {
}
