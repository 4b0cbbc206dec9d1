# to5.s
map map5.map -1 -1
