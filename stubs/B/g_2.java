package B;

/** Stand-in for Tink's monitoring logger under a minifier's name; the MAC wrapper logs nothing through it. */
public interface g_2 {}
