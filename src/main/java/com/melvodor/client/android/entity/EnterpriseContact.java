/*
 * Models a three-level address book: the enterprise's name and picture, then a directory with a
 * contact count and a list of departments, then in each department its own count and its contacts.
 * A caller walks getEnterprise_contact_directory(), getDept_list() and getDept_contact_list() in
 * turn. Any link along that path is null until filled, so each step needs a check.
 */
package com.melvodor.client.android.entity;

import java.util.List;

/**
 * The member's enterprise with its address book, grouped by department.
 */
public class EnterpriseContact {
	/**
	 * member_settled_type is kept as text and is not interpreted in this class.
	 */
	private String member_settled_type;
	private EnterpriseInfo enterprise_info;
	private EnterpriseContactDirectory enterprise_contact_directory;

	public static class EnterpriseInfo {
		private String name;
		private String company_picture;

		public String getName() {
			return name;
		}

		public String getCompany_picture() {
			return company_picture;
		}
	}

	public static class EnterpriseContactDirectory {
		/**
		 * contact_num is text and is not recomputed from dept_list, so it need not match the
		 * number of contacts listed.
		 */
		private String contact_num;
		private List<Dept> dept_list;

		public static class Dept {
			private String dept_name;
			private String dept_contact_num;
			private List<DeptContact> dept_contact_list;

			public static class DeptContact {
				private String member_id;
				private String name;
				private String nickname;
				private String post_name;
				private String tel;
				private String photo;
				/**
				 * Like CircleMember, each contact keeps both a member_id and an hx_username.
				 */
				private String hx_username;

				public String getMember_id() {
					return member_id;
				}

				public String getName() {
					return name;
				}

				public String getNickname() {
					return nickname;
				}

				public String getPost_name() {
					return post_name;
				}

				public String getTel() {
					return tel;
				}

				public String getPhoto() {
					return photo;
				}

				public String getHx_username() {
					return hx_username;
				}
			}


			public String getDept_name() {
				return dept_name;
			}

			public String getDept_contact_num() {
				return dept_contact_num;
			}

			public List<DeptContact> getDept_contact_list() {
				return dept_contact_list;
			}
		}


		public String getContact_num() {
			return contact_num;
		}

		public List<Dept> getDept_list() {
			return dept_list;
		}
	}


	public String getMember_settled_type() {
		return member_settled_type;
	}

	public EnterpriseInfo getEnterprise_info() {
		return enterprise_info;
	}

	public EnterpriseContactDirectory getEnterprise_contact_directory() {
		return enterprise_contact_directory;
	}
}
