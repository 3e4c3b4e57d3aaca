package model.o;

/**
 * The match node "rs": the result type (i), the player key it names (k) and its counter (c); the
 * same fields as the draw offer node.
 */
public class ResultData extends DrawRequest {
}
