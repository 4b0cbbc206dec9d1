# to15.s
map map15.map -1 -1
