-- Sample map "blank": its mall row only, no floors yet
INSERT INTO Mall VALUES ('空白地图', 0);
