CREATE TABLE users (name VARCHAR(64) PRIMARY KEY, password VARCHAR(128));
CREATE TABLE user_roles (name VARCHAR(64), role VARCHAR(64));
INSERT INTO users VALUES ('plain', 'secret');
INSERT INTO users VALUES ('hashed', '@HASH@');
INSERT INTO user_roles VALUES ('plain', 'staff');
INSERT INTO user_roles VALUES ('hashed', 'staff');
