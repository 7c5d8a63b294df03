package b0;

/** Stand-in for Tink's monitoring client under a minifier's name. */
public interface e_2 {}
