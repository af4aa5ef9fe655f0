/*
 * Entity saved by the example DAO and tests, with a Long id that stays null until Hibernate
 * assigns one on save. The no-argument constructor lets Hibernate create instances.
 */
package example.entities;

import java.io.Serializable;

public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	public Item() {
	}

	public Item(String name) {
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
