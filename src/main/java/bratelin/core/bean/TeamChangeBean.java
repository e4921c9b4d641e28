/*
 * Holds one team membership change: who was operated on, which owner and session it belongs to,
 * and what kind of change it was. Enum-typed setters store the enum's plain value, so the bean
 * itself carries only ints, longs and strings.
 */
package bratelin.core.bean;

import bratelin.core.tunynetenum.MemberChangeType;
import bratelin.core.tunynetenum.TeamType;

public class TeamChangeBean extends BaseBean {

	/**
	 * Starts as the value of MemberChangeType.Add, so an unset change reads as an addition; the
	 * getter returns the raw int, not the enum.
	 */
	private int MembersOperatedType = MemberChangeType.Add.getValue(); // ChangeType

	public int getMembersOperatedType() {
		return MembersOperatedType;
	}

	public long getOperatedUserId() {
		return OperatedUserId;
	}

	public long getOwnerId() {
		return OwnerId;
	}

	/**
	 * The stored string is converted back through TeamType.getTeamType on every read, so an
	 * unrecognised string yields whatever that method returns for it.
	 */
	public TeamType getOwnerType() {
		return TeamType.getTeamType(OwnerType);
	}

	public long getSessionId() {
		return SessionId;
	}

	public void setMembersOperatedType(MemberChangeType membersOperatedType) {
		MembersOperatedType = membersOperatedType.getValue();
	}

	public void setOperatedUserId(long operatedUserId) {
		OperatedUserId = operatedUserId;
	}

	public void setOwnerId(long ownerId) {
		OwnerId = ownerId;
	}

	public void setOwnerType(TeamType ownerType) {
		OwnerType = ownerType.getValue();
	}

	public void setSessionId(long sessionId) {
		SessionId = sessionId;
	}

	private long OperatedUserId;

	private long OwnerId;

	/**
	 * Holds the string from TeamType.getValue; setOwnerType(null) throws NullPointerException
	 * before anything is stored.
	 */
	private String OwnerType;

	private long SessionId;

}
