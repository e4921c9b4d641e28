/*
 * Declares an empty class in the data-access package, with no members.
 */
package bratelin.core.dao;

public class TeamAddOrRemoveDBService {
}
