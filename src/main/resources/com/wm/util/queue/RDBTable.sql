-- The table of RDBValuesHash.main (the main creates none), for PostgreSQL.
CREATE TABLE "RDBTable" (VALUE_KEY VARCHAR(255), DATA BYTEA, SIZE INTEGER, LOCK VARCHAR(32))
